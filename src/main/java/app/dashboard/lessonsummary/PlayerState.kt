package app.dashboard.lessonsummary

import action.ActionChannel
import app.stream.TimerVisibility
import base.BaseView
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummary
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryArgs
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import kotlinx.coroutines.flow.StateFlow

/** The lesson result summary screen: how it looks, the summary, the review button and its actions. */
interface PlayerState : BaseView, LessonSummaryViewModel {
    val appearanceState: StateFlow<Appearance>
    val resultSummary: StateFlow<LessonResultSummary>
    val leaveReviewButtonVisibility: StateFlow<TimerVisibility>
    val actionEvents: ActionChannel<LessonResultSummaryAction>

    fun setup(lessonId: Long, lessonResultSummary: LessonResultSummaryArgs, streak: EarnedStreak?)
    fun onPrimaryButtonClicked()
    fun onLayoutAnimationEnd()
    fun onLessonReviewClicked()
}

/** How the summary looks for the lesson's type. */
enum class Appearance {
    CORRECT_ANSWERS_WITH_STARS,
    CORRECT_ANSWERS_WITHOUT_STARS,
    SUBTITLE_WITH_GOALS_AND_STARS,
    SUBTITLE_WITHOUT_GOALS_WITH_STARS,
    PLACEMENT_TEST,
    PA_EXAM,
}

/** What the summary asks its screen to do. */
sealed class LessonResultSummaryAction {
    data object Continue : LessonResultSummaryAction()
    data class Finish(val summary: LessonResultSummary, val streak: EarnedStreak?) : LessonResultSummaryAction()
    data class RecommendedLevel(val level: Int) : LessonResultSummaryAction()
    data class StarRevealed(val star: Int) : LessonResultSummaryAction()
    data object ThreeStars : LessonResultSummaryAction()
    data class LessonReview(val lessonId: Long) : LessonResultSummaryAction()
    /** The evaluation came: the screen lays itself out for [appearance]. */
    data class PlayerState(val appearance: Appearance) : LessonResultSummaryAction()
    /** The evaluation came: what stood for it while it loaded goes. */
    data object Dismissed : LessonResultSummaryAction()
    /** A lesson without stars was completed: the screen celebrates. */
    data object Celebrate : LessonResultSummaryAction()
}
