package content

import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsType
import com.belriria.student.model.user.LevelNameDetails
import kotlinx.coroutines.flow.Flow
import lesson.LessonItem
import levelinfo.LevelInfo
import search.lessons.paging.SearchLessonsPagingData

/** The course content: levels, their sections and lessons, the practice lists and the lesson search. */
interface ContentRepository {
    /** The levels of the user's course. */
    suspend fun getLevels(): List<LevelInfo>

    /** The level's place for the user (next lesson, lessons done). */
    suspend fun getLevelInfo(level: Int): LevelInfo

    /** The level's sections and lessons, in order. */
    fun getSkeleton(level: Int): Flow<List<LessonItem>>

    /** The level's info and skeleton together. */
    fun observeLevelContent(level: Int): Flow<LevelContent>

    /** The level's lessons of a practice list. */
    suspend fun getLevelContent(level: Int, type: PracticeLessonsType): List<LessonItem>

    suspend fun getLevelContent(levelNameDetails: LevelNameDetails, type: PracticeLessonsType): List<LessonItem> =
        getLevelContent(levelNameDetails.level, type)

    /**
     * One page of the practice lessons whose title holds [query]; a level heading starts each level,
     * except the level [levelKey] that the previous page ended in.
     */
    fun searchPracticeLessons(query: String, lessonType: PracticeLessonsType, page: Int, levelKey: Int): Flow<SearchLessonsPagingData>

    /** The tests of every level (its test, then its final test), in level order. */
    fun getRemoteTestContentList(): Flow<List<TestContent>>

    /** The level's test, or null when it has none. */
    fun getRemoteTestContent(level: Int): Flow<TestContent?>

    /** The level's final test, or null when it has none. */
    fun getRemoteFinalTestContent(level: Int): Flow<TestContent?>

    /** Moves the user from level [currentLevel] to [newLevel]. */
    suspend fun updateUserLevel(currentLevel: Int, newLevel: Int)
}

/** A level's test: the lesson that tests the level, and the level's icon name. */
data class TestContent(val level: Int, val lessonId: Long, val isFinal: Boolean, val icon: String?)

/** A level's info and its sections and lessons. */
data class LevelContent(val levelInfo: LevelInfo, val skeleton: List<LessonItem>)
