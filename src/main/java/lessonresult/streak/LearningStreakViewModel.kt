package lessonresult.streak

import app.streak.group.StreakGroup
import base.BaseView
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import com.belriria.student.model.billing.sales.SalesMode
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel
import streakui.AnimationState
import streakui.StatusItem

/** The streak shown after a lesson: its days, the milestone reached, the animations and what comes next. */
interface LearningStreakViewModel : BaseView, MviViewModel<StreakAction> {
    val isStreakIntroNeeded: StateFlow<Boolean>
    val isStreakWidgetIntroNeeded: StateFlow<Boolean>
    val shouldRecommendWidgetPin: StateFlow<Boolean>
    val animState: StateFlow<AnimationState>
    val milestoneUiState: StateFlow<StatusItem?>
    val label: StateFlow<String?>
    val finePrint: StateFlow<String?>
    val streakGroups: StateFlow<List<StreakGroup>>
    val currentStreak: StateFlow<Int>

    fun setStreakData(streak: EarnedStreak, mode: SalesMode?)
    fun vibrateFeedback()
    fun startStreakAnim()
    fun startContentRevealAnim()
    fun onStreakClicked()
    fun onFinePrintAnimationFinished()
    fun onPrimaryButtonClicked()
    fun onDismissClicked()
    fun onLearnMoreClicked()
    fun onFinePrintClicked()
}

sealed class StreakAction {
    /** Where the milestone day stands, for the view to scroll to it and start the reveal. */
    data class MilestoneIndex(val groupIndex: Int, val itemIndex: Int) : StreakAction()
    data class StreakTapped(val streak: EarnedStreak) : StreakAction()
    data class ShowIntro(val salesMode: SalesMode?) : StreakAction()
    data class ShowWidgetIntro(val salesMode: SalesMode?) : StreakAction()
    data class ShowSales(val salesMode: SalesMode) : StreakAction()
    data object LearnMore : StreakAction()
    data object FinePrint : StreakAction()
    /** Nothing more to show: the screen closes. */
    data object None : StreakAction()
}
