package lesson

import com.belriria.student.model.core.LessonType
import com.belriria.student.model.learning.lesson.CourseLesson
import com.belriria.student.model.learning.lesson.Lesson
import com.belriria.student.network.ApiClient
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import progress.LessonProgress

/** Lessons over the backend's lesson routes. */
class LessonRepositoryImpl(private val api: ApiClient) : LessonRepository {

    override fun getLesson(lessonId: Long, lessonType: LessonType): Flow<Lesson> = flow {
        emit(api.get<CourseLesson>("lessons/$lessonId?type=${lessonType.name}"))
    }

    override suspend fun getLessonProgress(lessonId: Long): LessonProgress = api.get("lessons/$lessonId/progress")

    override suspend fun saveLessonProgress(lessonId: Long, progress: Int): LessonProgress =
        api.post("lessons/$lessonId/progress", mapOf("progress" to progress))
}
