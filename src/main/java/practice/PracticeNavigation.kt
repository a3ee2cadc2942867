package practice

import android.app.Activity
import android.content.Intent
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import navigation.startLesson

/** Opens the lesson player (LessonActivity) on [arguments], as Learn, Search and the lists do. */
fun Activity.openPracticeLesson(arguments: LessonArguments) = startLesson(this, arguments)

/** Opens the sales page of [mode] (locked content, no more time) in the shop's host. */
fun Activity.openPracticeSales(mode: SalesMode) {
    val position = (mode as? SalesMode.FetchByPosition)?.position ?: SalesPosition.LOCKED_CONTENT
    startActivity(
        Intent().setClassName(this, "com.belriria.student.feature.billing.parent.ShopActivity")
            .putExtra("salesPosition", position)
    )
}
