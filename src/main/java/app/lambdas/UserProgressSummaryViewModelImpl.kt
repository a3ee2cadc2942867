/*
 * Drives a lesson result summary screen. setArguments stores the summary, the level-up flag and an
 * optional streak in state flows, then sends a timed series of events through the action channel.
 * skillItems and learnedExpressions are derived lazily from the stored summary. The button and
 * fade-in handlers read this stored state, so they assume setArguments has already run and that
 * the summary has a user.
 */
package app.lambdas

import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummary
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.learning.expression.Expression
import crash.CrashReporter
import action.ActionChannel
import action.ActionChannels
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import user.repository.UserRepository
import vibration.VibrationPattern
import vibration.Vibrator

class UserProgressSummaryViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val vibrator: Vibrator
) : BaseViewModel(crashlytics, userRepository), SummaryViewModel {

    private val _resultSummary = MutableStateFlow(LessonResultSummary(showOldLevel = false))
    override val resultSummary: StateFlow<LessonResultSummary> = _resultSummary.asStateFlow()

    private val _showOldLevel = MutableStateFlow(false)
    override val showOldLevel: StateFlow<Boolean> = _showOldLevel.asStateFlow()

    /**
     * Keeps the empty initial list until a summary with non-null skillTypes arrives, because
     * filterNotNull drops null lists. With Lazily, the mapping starts only at the first
     * collection.
     */
    override val skillItems: StateFlow<List<SkillItem>> =
        _resultSummary
            .map { data ->
                // Skill types with an unknown key are left out
                data.skillTypes?.mapNotNull {
                    when (it.key) {
                        "writing" -> SkillItem.Writing(it.name)
                        "vocabulary" -> SkillItem.Vocabulary(it.name)
                        "speaking" -> SkillItem.Speaking(it.name)
                        "listening" -> SkillItem.Listening(it.name)
                        "reading" -> SkillItem.Reading(it.name)
                        else -> null
                    }
                }
            }.filterNotNull()
            .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * Summaries whose learnedExpressions is null are skipped, so the last non-null list, or the
     * empty start value, stays visible.
     */
    override val learnedExpressions: StateFlow<List<Expression>> =
        _resultSummary.map { it.learnedExpressions }
            .filterNotNull()
            .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    override val actions: ActionChannel<SummaryEvent> = ActionChannels.create(this)

    override fun onDismissClicked() {
        actions.send(SummaryEvent.Dismiss)
    }

    /**
     * An in-app review event, when requested, is sent before any state changes. Then come Streak
     * at 400 ms, the vibration about 100 ms later, and Hide, LevelProgress and Complete together
     * about 2000 ms after launch. The coroutine is tied to viewModelScope, so clearing the view
     * model stops the sequence midway.
     */
    override fun setArguments(resultSummary: LessonResultSummary, streak: EarnedStreak?) {
        viewModelScope.launch {
            when {
                resultSummary.showInAppReview -> actions.send(SummaryEvent.InAppReview)
                else -> { }
            }
            _resultSummary.value = resultSummary
            _showOldLevel.value = resultSummary.user!!.level.isLevelUp
            _streak.value = streak
            delay(400)
            actions.send(SummaryEvent.Streak)
            vibrateOnce()
            delay(1500)
            actions.send(SummaryEvent.Hide)
            actions.send(SummaryEvent.LevelProgress(resultSummary.user.level.levelUpRatio, resultSummary.user.level.isLevelUp))
            actions.send(SummaryEvent.Complete)
        }
    }

    /**
     * A streak takes priority and carries any sales offer. With a streak and no offer,
     * StreakWithSales gets a null mode. With only an offer, Sales is sent. With neither, Dismiss
     * is sent.
     */
    override fun onPrimaryButtonClicked() {
        viewModelScope.launch {
            val summary = resultSummary.first()
            val salesOffer = summary.salesInfo
            val strk = streak.value
            when {
                strk != null -> {
                    val mode = salesOffer?.let(SalesMode::Preloaded)
                    SummaryEvent.StreakWithSales(strk, mode)
                }
                salesOffer != null -> {
                    val mode = SalesMode.Preloaded(salesOffer)
                    SummaryEvent.Sales(mode)
                }
                else -> SummaryEvent.Dismiss
            }.let(actions::send)
        }
    }

    /**
     * Waits 600 ms and then reads the user's level ratio from the current summary, which is
     * asserted to have a user.
     */
    override fun onLevelTextViewFadeIn() {
        viewModelScope.launch {
            delay(600)
            val levelUpRatio = resultSummary.value.user!!.level.levelUpRatio
            actions.send(SummaryEvent.LevelProgress(levelUpRatio, autoFinish = false))
        }
    }

    /**
     * Clears the flag that setArguments set from isLevelUp.
     */
    override fun resetOldLevel() {
        _showOldLevel.value = false
    }

    /**
     * Stays null until setArguments supplies a streak. While it is null, the primary button skips
     * the streak branch.
     */
    private val _streak = MutableStateFlow<EarnedStreak?>(null)
    override val streak: StateFlow<EarnedStreak?> = _streak.asStateFlow()

    /**
     * Runs inside the setArguments coroutine, so the 100 ms pause delays the later events too.
     */
    private suspend fun vibrateOnce() {
        delay(100)
        vibrator.vibrate(VibrationPattern.CLICK)
    }
}
