package lesson

import assignment.AssignmentLesson
import com.belriria.student.model.core.LessonType
import com.belriria.student.model.core.TargetLanguage
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsType
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import com.belriria.student.model.learning.lesson.Lesson
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummary
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryArgs
import kotlinx.coroutines.flow.Flow
import progress.LessonProgress

/** Lessons to play and the user's progress in them. */
interface LessonRepository {
    /** The lesson with its exercises' and expressions' ids; a new session each time. */
    fun getLesson(lessonId: Long, lessonType: LessonType): Flow<Lesson>

    /**
     * The player's form (GetLessonCoroutine): a lesson of the user's course, or with [lessonId] null one the backend
     * puts together from the type, the target language and the expression list (a placement test, an expression practice).
     */
    fun getLesson(
        lessonId: Long?,
        lessonType: LessonType,
        targetLanguage: TargetLanguage?,
        practiceLessonTypes: PracticeLessonsType?,
        lessonsUpdatedAt: Long?,
        isOnlineMode: Boolean,
        expressionListType: ExpressionListType? = null,
    ): Flow<Lesson>

    suspend fun getLessonProgress(lessonId: Long): LessonProgress

    /** Keeps the user's progress in the lesson (the best one stays). */
    suspend fun saveLessonProgress(lessonId: Long, progress: Int): LessonProgress

    /** A lesson of a class's assignment in [languageCode]: locked unless it is free or the user is pro. */
    suspend fun getAssignmentLesson(lessonId: Long, languageCode: String): AssignmentLesson

    /** The backend's evaluation of the finished lesson; the same session is evaluated once. */
    fun evaluate(args: LessonResultSummaryArgs): Flow<LessonResultSummary>
}
