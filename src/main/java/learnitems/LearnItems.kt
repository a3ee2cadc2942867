package learnitems

import com.belriria.student.model.user.User
import learn.LearnUiState
import learn.LessonCategory
import lesson.LessonItem
import levelinfo.LevelInfo
import progress.LessonProgress

/** The Learn list's rows while the level loads. */
fun placeholderItems(): List<LearnUiState> = List(8) { LearnUiState.Placeholder(it, LessonCategory.EXPRESSION_LEARNER) }

/**
 * The Learn list's rows of a level: its sections and lessons, each lesson with the progress loaded for it,
 * animating its lock while tapped; the free-time row closes the list for users without pro.
 */
fun List<LessonItem>.toLearnUiStates(
    levelInfo: LevelInfo,
    user: User,
    progress: Map<Long, LessonProgress>,
    animatingLessons: Set<Long>,
): List<LearnUiState> = buildList {
    this@toLearnUiStates.forEach { item ->
        when (item) {
            is LessonItem.LessonLevel -> add(LearnUiState.LevelTitle(item.level, item.title))
            is LessonItem.Section -> add(LearnUiState.SectionHeader(item.id, item.title))
            is LessonItem.Lesson -> {
                val lessonProgress = progress[item.id]
                add(
                    LearnUiState.LessonItem(
                        id = item.id,
                        title = item.title,
                        category = item.category,
                        isLocked = item.isLocked,
                        isCompleted = lessonProgress?.isCompleted ?: item.isCompleted,
                        progress = lessonProgress?.progress ?: if (item.isCompleted) 100 else 0,
                        paExamProgress = item.paExamProgress,
                        isAnimating = item.id in animatingLessons,
                    )
                )
            }
        }
    }
    if (!user.isPro && levelInfo.totalLessons > 0) add(LearnUiState.TimerItem(isBlocked = false))
}
