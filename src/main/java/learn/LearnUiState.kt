package learn

import com.belriria.student.model.user.LevelNameDetails

/** The rows of the lesson lists (Learn dashboard, practice lessons, lesson search). */
sealed class LearnUiState {

    /** A row that may play an animation when bound (a lock icon that shakes). */
    interface Animated {
        fun shouldAnimate(): Boolean
    }

    /** A lesson row: tapping it opens the lesson, or sales while it is locked; taps wait for its animation. */
    sealed class AnimatingLearnState : LearnUiState(), Animated {
        abstract val id: Long
        abstract val lessonType: LessonCategory
        abstract val isLocked: Boolean
        abstract val isAnimating: Boolean
        override fun shouldAnimate(): Boolean = isAnimating
    }

    data class LessonItem(
        override val id: Long,
        val title: String,
        val category: LessonCategory,
        override val isLocked: Boolean,
        val isCompleted: Boolean = false,
        val isBlocked: Boolean = false,
        val progress: Int = 0,
        val paExamProgress: lesson.PaExamProgress? = null,
        override val isAnimating: Boolean = false,
    ) : AnimatingLearnState() {
        override val lessonType: LessonCategory get() = category
    }

    /** The list's level; tapping it shows the level's details when [isDetailsEnabled]. */
    data class LevelHeader(val levelNameDetails: LevelNameDetails, val isDetailsEnabled: Boolean) : LearnUiState()

    /** A level's heading in a list of lessons from several levels. */
    data class LevelTitle(val level: Int, val title: String) : LearnUiState()

    data class SectionHeader(val id: Long, val title: String) : LearnUiState()

    /** A grey row shown while the list loads. */
    data class Placeholder(val index: Int, val category: LessonCategory) : LearnUiState()

    data class EmptyState(val content: EmptyContentType) : LearnUiState()

    /** The footer shown while the next page loads. */
    object Loading : LearnUiState()

    /** The free learning time's row; blocked while the time can't be opened. */
    data class TimerItem(val isBlocked: Boolean) : LearnUiState()
}

/** What an empty lesson list says: a search hint, or that the level has no lessons of the type. */
enum class EmptyContentType {
    Hint,
    Grammar,
    Conversation,
}

/** The placeholder rows of each practice list while its first content loads. */
object LearnPlaceholders {
    private const val COUNT = 6

    fun grammar(): List<LearnUiState> = List(COUNT) { LearnUiState.Placeholder(it, LessonCategory.GRAMMAR) }

    fun conversation(): List<LearnUiState> = List(COUNT) { LearnUiState.Placeholder(it, LessonCategory.CHAT_BOT) }
}

/** The row of each content item. */
object LearnItemMapper {
    fun map(item: lesson.LessonItem): LearnUiState = when (item) {
        is lesson.LessonItem.LessonLevel -> LearnUiState.LevelTitle(item.level, item.title)
        is lesson.LessonItem.Section -> LearnUiState.SectionHeader(item.id, item.title)
        is lesson.LessonItem.Lesson -> LearnUiState.LessonItem(
            id = item.id,
            title = item.title,
            category = item.category,
            isLocked = item.isLocked,
            isCompleted = item.isCompleted,
            paExamProgress = item.paExamProgress,
        )
    }
}
