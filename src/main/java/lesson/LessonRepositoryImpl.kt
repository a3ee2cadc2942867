/*
 * Loads lessons, their progress and their results through the ApiClient's get and post calls, and
 * turns each answer into the app's model. The by-id getLesson builds a lesson from up to three
 * requests: the lesson, its chatbot for chat types, and its expressions when it lists any. The
 * longer getLesson uses the by-id form when it has an id, and otherwise asks for a lesson built
 * from query parameters. Assignment lessons are locked or unlocked from the answer's free flag and
 * the isPro callback, which returns false unless one is passed in.
 */
package lesson

import app.expression.ExpressionRepositoryImpl
import assignment.AssignmentLesson
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummary
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryArgs
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsType
import com.belriria.student.model.core.LessonType
import com.belriria.student.model.core.TargetLanguage
import com.belriria.student.model.learning.lesson.CourseLesson
import com.belriria.student.model.learning.lesson.Lesson
import com.belriria.student.network.ApiClient
import com.google.gson.JsonObject
import dto.UserDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import lock.LockState
import messaging.ChatbotDto
import messaging.toChatbot
import progress.LessonProgress
import user.repository.UserMapper

/** Lessons over the backend's lesson routes; [isPro] tells whether the user's lessons are all open. */
class LessonRepositoryImpl(private val api: ApiClient, private val isPro: suspend () -> Boolean = { false }) : LessonRepository {

    // Nothing is requested until the flow is collected, and each collection repeats every request.
    override fun getLesson(lessonId: Long, lessonType: LessonType): Flow<Lesson> = flow {
        val lesson = api.get<CourseLesson>("lessons/$lessonId?type=${lessonType.name}")
        // A chat lesson comes with its chatbot (the lesson menu's chat entries), a lesson with expressions with
        // them (its flash cards).
        val isChat = lessonType == LessonType.CHAT_BOT || lessonType == LessonType.AI_CHAT_BOT
        // For other lesson types, the chatbot that the lesson itself carries is kept.
        val chatbot = if (isChat) api.get<ChatbotDto>("chatbot/lessons/$lessonId").toChatbot() else lesson.chatbot
        // An empty expressionIds list skips the expressions request, and the copy then carries an
        // empty list.
        val expressions = if (lesson.expressionIds.isEmpty()) emptyList()
            else api.get<Array<ExpressionRepositoryImpl.ExpressionDto>>("lessons/$lessonId/expressions").map { it.toExpression() }
        emit(lesson.copy(chatbot = chatbot, expressions = expressions))
    }

    // With a non-null lessonId, the result is the by-id getLesson with the same lesson type.
    override fun getLesson(
        lessonId: Long?,
        lessonType: LessonType,
        targetLanguage: TargetLanguage?,
        practiceLessonTypes: PracticeLessonsType?,
        lessonsUpdatedAt: Long?,
        isOnlineMode: Boolean,
        expressionListType: ExpressionListType?,
    ): Flow<Lesson> = lessonId?.let { getLesson(it, lessonType) } ?: flow {
        // For example, a Category list with id 7 adds "&expressionListType=Category&categoryId=7".
        // Any other list type adds its class's simple name, and null adds nothing.
        val list = when (expressionListType) {
            null -> ""
            is ExpressionListType.Category -> "&expressionListType=Category&categoryId=${expressionListType.category.id}"
            else -> "&expressionListType=${expressionListType.javaClass.simpleName}"
        }
        // Its exercises only: no flash cards.
        emit(api.get<CourseLesson>("lessons?type=${lessonType.name}&language=${targetLanguage?.code}$list").copy(expressions = emptyList()))
    }

    override suspend fun getLessonProgress(lessonId: Long): LessonProgress = api.get("lessons/$lessonId/progress")

    override suspend fun saveLessonProgress(lessonId: Long, progress: Int): LessonProgress =
        api.post("lessons/$lessonId/progress", mapOf("progress" to progress))

    override suspend fun getAssignmentLesson(lessonId: Long, languageCode: String): AssignmentLesson {
        val lesson = api.get<AssignmentLessonDto>("lessons/$lessonId?language=$languageCode")
        // Because of the short-circuit, a free lesson is always UNLOCKED without calling isPro. A
        // lesson that is not free is LOCKED when isPro returns false.
        val locked = !lesson.free && !isPro()
        return AssignmentLesson(lesson.id, lesson.title, null, lesson.type, if (locked) LockState.LOCKED else LockState.UNLOCKED)
    }

    override fun evaluate(args: LessonResultSummaryArgs): Flow<LessonResultSummary> = flow {
        // The user comes as the backend sends users (dto.UserDto); it is the session's, with its token.
        val answer = api.post<JsonObject>("lessons/results", args)
        // The user object is removed from the answer before the rest is parsed. It is then mapped
        // with the session's token, or with an empty string when there is no token. If the answer
        // has no user field, the user stays null.
        val user = answer.remove("user")?.let { UserMapper.toUser(api.gson.fromJson(it, UserDto::class.java), api.token().orEmpty()) }
        emit(api.gson.fromJson(answer, LessonResultSummary::class.java).copy(user = user))
    }

    // This holds only the fields that getAssignmentLesson reads from the lesson route's answer.
    private data class AssignmentLessonDto(val id: Long, val title: String, val type: LessonType, val free: Boolean)
}
