package practice

import android.app.Activity
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.model.billing.sales.SalesMode
import navigation.startLesson
import shop.openShop

/** Opens the lesson player (LessonActivity) on [arguments], as Learn, Search and the lists do. */
fun Activity.openPracticeLesson(arguments: LessonArguments) = startLesson(this, arguments)

/** Opens the sales page of [mode] (locked content, no more time) in the shop's host. */
fun Activity.openPracticeSales(mode: SalesMode) = openShop(ShopActivityStartDestination.Sales(mode))
