/*
 * Serves the content repository by calling the backend's content routes through ApiClient, one
 * request per call. The methods that return a Flow are cold: each collection sends a new request
 * and emits one value, so nothing is cached between collectors. Level, practice and search answers
 * all arrive as item lists, which toItems maps to level headings, sections or lessons, asking
 * isPro once per list to decide the locks. updateUserLevel is the only write, and it calls
 * onLevelChanged after the PUT returns.
 */
package content

import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsType
import com.belriria.student.network.ApiClient
import com.google.gson.reflect.TypeToken
import java.net.URLEncoder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import learn.LessonCategory
import lesson.LessonItem
import lesson.PaExamProgress
import levelinfo.LevelInfo
import search.lessons.paging.SearchLessonsPagingData

/**
 * The content over the backend's content routes. A lesson that isn't free is locked unless the user is
 * pro ([isPro]).
 */
class ContentRepositoryImpl(
    private val api: ApiClient,
    private val onLevelChanged: suspend (Int) -> Unit = {},
    private val isPro: suspend () -> Boolean,
) : ContentRepository {

    // The list type goes through a TypeToken because a generic List<TestContent> loses its element
    // type at runtime; the explicit call hands the full type to the parser.
    override fun getRemoteTestContentList(): Flow<List<TestContent>> = flow {
        emit(api.call("GET", "content/tests", null, object : TypeToken<List<TestContent>>() {}.type))
    }

    override fun getRemoteTestContent(level: Int): Flow<TestContent?> = flow {
        // One route answers with both tests of a level; this flow keeps only test and
        // getRemoteFinalTestContent keeps only finalTest, so each costs a full request.
        emit(api.get<TestsDto>("content/tests/$level").test)
    }

    override fun getRemoteFinalTestContent(level: Int): Flow<TestContent?> = flow {
        emit(api.get<TestsDto>("content/tests/$level").finalTest)
    }

    /** Nothing is sent when the level stays; after a change the user is refreshed ([onLevelChanged]). */
    override suspend fun updateUserLevel(currentLevel: Int, newLevel: Int) {
        if (currentLevel == newLevel) return
        // If the PUT throws, the error reaches the caller and onLevelChanged is not called.
        api.put<Unit>("api/user/level", mapOf("level" to newLevel))
        onLevelChanged(newLevel)
    }

    override suspend fun getLevels(): List<LevelInfo> =
        api.call("GET", "content/levels", null, object : TypeToken<List<LevelInfo>>() {}.type)

    override suspend fun getLevelInfo(level: Int): LevelInfo = api.get("content/levels/$level/info")

    override fun getSkeleton(level: Int): Flow<List<LessonItem>> = flow {
        emit(api.get<LevelDto>("content/levels/$level").items.toItems())
    }

    // One request yields both the info and the items, where getLevelInfo and getSkeleton use two
    // separate routes.
    override fun observeLevelContent(level: Int): Flow<LevelContent> = flow {
        val answer = api.get<LevelDto>("content/levels/$level")
        emit(LevelContent(answer.info, answer.items.toItems()))
    }

    override suspend fun getLevelContent(level: Int, type: PracticeLessonsType): List<LessonItem> =
        api.get<LevelDto>("content/levels/$level/practice?type=${type.name}").items.toItems()

    override fun searchPracticeLessons(
        query: String,
        lessonType: PracticeLessonsType,
        page: Int,
        levelKey: Int,
    ): Flow<SearchLessonsPagingData> = flow {
        // Form-encoding the query keeps characters such as & or = from splitting the query string:
        // "a&b c" becomes "a%26b+c". The enum name and the ints are sent as they are.
        val text = URLEncoder.encode(query, "UTF-8")
        val answer = api.get<PageDto>("content/practice/search?query=$text&type=${lessonType.name}&page=$page&levelKey=$levelKey")
        // The paging fields come from the answer rather than from the requested arguments, so the
        // pager sees what the backend actually returned.
        emit(SearchLessonsPagingData(items = answer.items.toItems(), totalCount = answer.total, pageSize = answer.limit, page = answer.page))
    }

    private suspend fun List<ItemDto>.toItems(): List<LessonItem> {
        // isPro is read once, before mapping, so every lesson of one list is locked by the same
        // answer: free=false with pro=false gives locked, and free=true is never locked.
        val pro = isPro()
        // Any kind other than "level" or "section" becomes a lesson; its category must be non-null
        // and match a LessonCategory name, or the whole list fails with an exception.
        return map { item ->
            when (item.kind) {
                "level" -> LessonItem.LessonLevel(item.id, item.level, item.title)
                "section" -> LessonItem.Section(item.id, item.title)
                else -> LessonItem.Lesson(
                    id = item.id,
                    title = item.title,
                    category = LessonCategory.valueOf(item.category!!),
                    level = item.level,
                    isLocked = !item.free && !pro,
                    isCompleted = item.completed,
                    paExamProgress = item.paExam,
                )
            }
        }
    }

    // One backend item; category and paExam may be absent, and category is read only for lessons.
    private data class ItemDto(
        val kind: String,
        val id: Long,
        val level: Int,
        val title: String,
        val category: String?,
        val free: Boolean,
        val completed: Boolean,
        val paExam: PaExamProgress?,
    )

    // Either test may be missing for a level, and the flows then emit null.
    private data class TestsDto(val test: TestContent?, val finalTest: TestContent?)

    private data class LevelDto(val info: LevelInfo, val items: List<ItemDto>)

    private data class PageDto(val items: List<ItemDto>, val total: Int, val limit: Int, val page: Int)
}
