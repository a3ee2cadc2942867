package navigation

import android.content.Context
import android.content.Intent
import app.lesson.coroutines.LessonActivityArgs
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments

/** The intent that opens the lesson player on [arguments] (LessonActivity reads them back as its navArgs). */
fun lessonIntent(context: Context, arguments: LessonArguments): Intent =
    Intent(context, LessonActivity::class.java).putExtras(LessonActivityArgs(arguments).toBundle())

/** Opens the lesson player on [arguments]. */
fun startLesson(context: Context, arguments: LessonArguments) = context.startActivity(lessonIntent(context, arguments))
