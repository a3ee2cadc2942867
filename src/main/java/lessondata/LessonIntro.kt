package lessondata

import com.belriria.student.model.core.LessonType
import com.belriria.student.model.core.TargetLanguage
import com.belriria.student.model.learning.lesson.LessonIntroArgs

/** The intro the lesson player shows before a kind of lesson the user meets the first time. */
data class LessonIntro(val lessonType: LessonType, val targetLanguage: TargetLanguage, val hasVideo: Boolean)

fun LessonIntro.toLessonIntroArgs(): LessonIntroArgs = LessonIntroArgs(lessonType, targetLanguage, hasVideo)
