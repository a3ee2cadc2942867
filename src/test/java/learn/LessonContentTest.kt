/*
 * Checks ContentRepositoryImpl and LessonRepositoryImpl over the same backend: how level 1 is laid
 * out, progress saving, how completion moves the next lesson on, fresh lesson sessions, and
 * progress kept separately for each user.
 */
package learn

import com.belriria.student.model.core.LessonType
import content.ContentRepositoryImpl
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import lesson.LessonItem
import lesson.LessonRepositoryImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The course over the backend: a level's sections and lessons, lessons to play, progress and the next lesson. */
@RunWith(RobolectricTestRunner::class)
class LessonContentTest {
    private val backend = Backend()

    @After
    fun stop() = backend.close()

    @Test
    fun progressCompletesLessonsAndMovesTheLevelOn() = runBlocking {
        val content = ContentRepositoryImpl(backend.api()) { false }
        val lessons = LessonRepositoryImpl(backend.api())
        // Level 1 has 4 sections and 20 lessons, with lesson 1 as the next lesson before any
        // progress is made.
        val level = content.observeLevelContent(1).first()
        assertEquals(4, level.skeleton.count { it is LessonItem.Section })
        assertEquals(20, level.skeleton.count { it is LessonItem.Lesson })
        assertEquals(1L, level.levelInfo.nextLessonId)

        assertEquals(60, lessons.saveLessonProgress(1, 60).progress)
        // Saving 30 after 60 still reports 60, so saved progress never goes down. At 60 the lesson
        // is not yet completed.
        assertEquals(60, lessons.saveLessonProgress(1, 30).progress)
        assertEquals(false, lessons.getLessonProgress(1).isCompleted)
        // Progress 100 completes lesson 1. The level info then counts one completed lesson and
        // points to lesson 2 as the next.
        assertTrue(lessons.saveLessonProgress(1, 100).isCompleted)
        val info = content.getLevelInfo(1)
        assertEquals(2L to 1, info.nextLessonId to info.completedLessons)
        assertTrue((content.getSkeleton(1).first()[1] as LessonItem.Lesson).isCompleted)

        val lesson = lessons.getLesson(3, LessonType.CHAT_BOT).first()
        assertEquals(LessonType.CHAT_BOT to listOf(31L, 32L, 33L), lesson.type to lesson.exerciseIds)
        // Each getLesson call starts a new session, even for the same lesson and type.
        assertNotEquals(lesson.sessionId, lessons.getLesson(3, LessonType.CHAT_BOT).first().sessionId)
        // another user has progress of their own
        assertEquals(1L, ContentRepositoryImpl(backend.api("other")) { false }.getLevelInfo(1).nextLessonId)
    }
}
