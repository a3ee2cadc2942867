/*
 * Turns an EarnedStreak and an optional SalesMode, handed in through setStreakData, into the state
 * a lesson-result streak screen shows: label, fine print, grouped day items, milestone status and
 * a displayed count. A single AnimationState, moved forward by UI callbacks (content reveal,
 * streak count-up, fine print, finished), decides whether each derived value shows its before,
 * animating or final form. Half a second after creation it either starts the content reveal or,
 * when a milestone exists, sends the milestone's group and item position. User intents leave
 * through the actions channel. Until setStreakData runs, the streak-derived flows hold their
 * defaults.
 */
package lessonresult.streak

import androidx.lifecycle.viewModelScope
import availability.AvailabilityChecker
import base.BaseViewModel
import action.ActionChannels
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.StreakDayItem
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.StreakMilestone
import com.belriria.student.model.billing.sales.SalesMode
import crash.CrashReporter
import eventbus.AppEventBus
import eventbus.EventBusEvent
import vibration.Vibrator as AppVibrator
import vibration.VibrationPattern as VibrationType
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import usersettings.LessonIntroType
import usersettings.UserSettingsRepository
import streakui.AnimStateDisplayMode
import streakui.AnimationState
import streakui.DayItemsUiState
import streakui.StatusItem
import streakui.StreakDayStatus
import streakui.StreakGroupAnimation
import streakui.StreakSource
import user.repository.UserRepository

/**
 * Serves as both LearningStreakViewModel and ContentViewModel; the overrides at the end point the
 * generic content names at the streak flows.
 */
class LessonResultStreakViewModelImpl constructor(
        crashlytics: CrashReporter,
        userRepository: UserRepository,
        private val userSettingsRepository: UserSettingsRepository,
        private val vibrator: AppVibrator,
        private val eventBus: AppEventBus,
        private val availabilityChecker: AvailabilityChecker,
) : BaseViewModel(crashlytics, userRepository), LearningStreakViewModel, ContentViewModel {

    override val actions = ActionChannels.create<StreakAction>(this)
    /**
     * True once the stored setting says the intro was not shown yet. Its initial value is false,
     * so a read that comes before the setting loads reports that no intro is needed.
     */
    override val isStreakIntroNeeded: StateFlow<Boolean> =
            userSettingsRepository.getBoolean(LessonIntroType.STREAK_INTRO_SHOWN, false)
                    .map { !it }
                    .stateIn(viewModelScope, sharingStarted(), false)
    override val isStreakWidgetIntroNeeded: StateFlow<Boolean> =
            userSettingsRepository.getBoolean(LessonIntroType.STREAK_WIDGET_INTRO_SHOWN, false)
                    .map { !it }
                    .stateIn(viewModelScope, sharingStarted(), false)
    /**
     * Written only in onFinePrintAnimationFinished, so it stays false until the fine print
     * animation ends.
     */
    private val _shouldRecommendWidgetPin = MutableStateFlow(false)
    override val shouldRecommendWidgetPin = _shouldRecommendWidgetPin.asStateFlow()

    private val _streak = MutableStateFlow<EarnedStreak?>(null)
    private val streak = _streak.asStateFlow()
    /**
     * A second call replaces both values, and every flow built on the streak recomputes.
     * onPrimaryButtonClicked reads the sales mode stored here.
     */
    override fun setStreakData(streak: EarnedStreak, mode: SalesMode?) {
        _salesMode.value = mode
        _streak.value = streak
    }

    private val _salesMode = MutableStateFlow<SalesMode?>(null)

    private val _animState = MutableStateFlow(AnimationState.NOT_READY)
    override val animState = _animState.asStateFlow()

    // Returns the (group, item) position of the milestone day, or (0, 0) when it is not found.
    private fun findMilestoneIndices(): Pair<Int, Int> {
        // A missing milestone yields (0, 0), and so does a milestone found as the first item of
        // the first group, so callers cannot tell the two apart. Example: with milestone dayIndex
        // 9 held as the third item of the second group, the result is (1, 2).
        val milestoneDayIndex = milestone.value?.day?.dayIndex ?: return 0 to 0
        streakGroups.value.forEachIndexed { groupIndex, group ->
            val itemIndex = group.items.indexOfFirst { it is StreakDayItem && it.dayIndex == milestoneDayIndex }
            if (itemIndex != -1) {
                return groupIndex to itemIndex
            }
        }
        return 0 to 0
    }

    override fun vibrateFeedback() {
        vibrator.vibrate(VibrationType.TAP)
    }

    /**
     * NOT_READY and PLAY_CONTENT_REVEAL_ANIM both fall to the else branch, so the days keep their
     * pre-animation look until the streak animation starts.
     */
    private val streakDisplayMode = animState.map {
        when (it) {
            AnimationState.PLAY_STREAK_ANIM -> AnimStateDisplayMode.PLAY_ANIMATION
            AnimationState.PLAY_FINE_PRINT_ANIM, AnimationState.FINISHED -> AnimStateDisplayMode.STATIC_FINAL_STATE
            else -> AnimStateDisplayMode.ANIMATION_INITIAL_STATE
        }
    }
                .stateIn(viewModelScope, sharingStarted(), AnimStateDisplayMode.ANIMATION_INITIAL_STATE)

    // Memoize milestone computation
    val milestone: StateFlow<StreakMilestone?> = streak.filterNotNull().map { streak ->
        streak.days.firstOrNull { it.milestone != null }?.let {
            // Only the first day that carries a milestone counts; later milestone days are
            // ignored. The value is null when the streak has none or has not been set.
            StreakMilestone(it.milestone!!, it)
        }
    }.stateIn(viewModelScope, sharingStarted(), null)

    override val milestoneUiState = combine(streak.filterNotNull(), milestone, streakDisplayMode) { streak, milestoneItem, mode ->
        if (milestoneItem == null) {
            return@combine null
        }
        val day = milestoneItem.day
        // A milestone counts as reached on any earned or saved day, whether active or inactive.
        val isReached = when (day.status) {
            StreakDayStatus.EARNED_ACTIVE,
            StreakDayStatus.SAVED_ACTIVE,
            StreakDayStatus.EARNED_INACTIVE,
            StreakDayStatus.SAVED_INACTIVE -> true
            else -> false
        }
        // Is -1 when no day is EARNED_ACTIVE. Example: with statuses [EARNED_ACTIVE, SAVED_ACTIVE,
        // EARNED_ACTIVE], this is 2. A milestone on index 2 is then just reached, and so is a
        // SAVED_ACTIVE milestone on index 1, because 1 == 2 - 1. indexOf finds the first equal
        // day.
        val lastEarnedIndex = streak.days.indexOfLast { it.status == StreakDayStatus.EARNED_ACTIVE }
        // The milestone was reached by the latest earned (or saved) day
        val isJustReached = when (day.status) {
            StreakDayStatus.EARNED_ACTIVE -> streak.days.indexOf(day) == lastEarnedIndex
            StreakDayStatus.SAVED_ACTIVE -> streak.days.indexOf(day) == lastEarnedIndex - 1
            else -> false
        }
        // Before and during the animation, a milestone reached only by the latest day is shown as
        // not reached, so that its animation can flip it. In the final state, every reached
        // milestone shows as reached.
        val isShownReached = when (mode) {
            AnimStateDisplayMode.ANIMATION_INITIAL_STATE,
            AnimStateDisplayMode.PLAY_ANIMATION -> isReached && !isJustReached
            AnimStateDisplayMode.STATIC_FINAL_STATE -> isReached
        }
        // The milestone animates only while the streak animation plays, and only for a milestone
        // that was just reached.
        val playAnimation = isJustReached && mode == AnimStateDisplayMode.PLAY_ANIMATION
        StatusItem(milestoneItem.title, isShownReached, playAnimation)
    }.stateIn(viewModelScope, sharingStarted(), null)

    // Memoize flows to prevent recomputation
    private val streakItems = combine(streak.filterNotNull(), streakDisplayMode) { streak, mode ->
        streak.toStreakItems(mode)
    }.stateIn(viewModelScope, sharingStarted(), emptyList())


    override val label = streak
        .map { it?.subTitle }
        .stateIn(viewModelScope, sharingStarted(), null)

    override val finePrint = streak
        .map { it?.description }
        .stateIn(viewModelScope, sharingStarted(), null)

    /**
     * The comparison depends on the declaration order of AnimationState. PLAY_FINE_PRINT_ANIM and
     * every state declared after it jump straight to the end, and states other than
     * PLAY_STREAK_ANIM that are declared before it stay idle.
     */
    override val streakGroups = combine(streakItems, animState) { streakItems, state ->
        val animation = when {
            state == AnimationState.PLAY_STREAK_ANIM -> StreakGroupAnimation.PLAY
            state.ordinal >= AnimationState.PLAY_FINE_PRINT_ANIM.ordinal -> StreakGroupAnimation.SNAP_TO_END
            else -> StreakGroupAnimation.IDLE
        }
        streakItems.displayGroups(animation, StreakSource.LESSON_RESULT)
    }.stateIn(viewModelScope, sharingStarted(), emptyList())

    // Until the streak animation plays, the streak is shown one day behind.
    override val currentStreak = combine(streak.filterNotNull(), animState) { streak, state ->
        when (state) {
            // Example: with currentStreak 5, the count shows 4 during NOT_READY and the content
            // reveal, then 5 from the streak animation on. A streak of 0 would show -1.
            AnimationState.NOT_READY, AnimationState.PLAY_CONTENT_REVEAL_ANIM -> streak.currentStreak - 1
            else -> streak.currentStreak
        }
    }.stateIn(viewModelScope, sharingStarted(), 0)

    private val shouldPlayStreakAnimation = animState
        .map { it == AnimationState.PLAY_STREAK_ANIM }
        .stateIn(viewModelScope, sharingStarted(), false)

    private val dayItemsUiState = combine(streakItems, animState) { streakItems, state ->
        DayItemsUiState(streakItems, state == AnimationState.PLAY_STREAK_ANIM)
    }.stateIn(viewModelScope, sharingStarted(), DayItemsUiState(emptyList(), false))

    init {
        viewModelScope.launch {
            // The delay gives setStreakData time to fill the streak. If milestone is still null
            // when it ends, the content reveal starts even when a milestone arrives later.
            delay(500L)
            if (milestone.value == null) {
                startContentRevealAnim()
            } else {
                // The position is read from streakGroups.value at this moment, so it reflects the
                // groups derived so far.
                val milestoneIndices = findMilestoneIndices()
                actions.send(
                        StreakAction.MilestoneIndex(
                                milestoneIndices.first,
                                milestoneIndices.second
                        )
                )
            }
        }
    }

    override fun startStreakAnim() {
        _animState.value = AnimationState.PLAY_STREAK_ANIM
    }

    override fun onStreakClicked() {
        streak.value?.let { streak ->
            actions.send(
                    StreakAction.StreakTapped(
                            streak = streak,
                    )
            )
        }
    }

    override fun startContentRevealAnim() {
        _animState.value = AnimationState.PLAY_CONTENT_REVEAL_ANIM
    }

    /**
     * The animation state is set synchronously. The widget recommendation and the event
     * subscription follow in a coroutine.
     */
    override fun onFinePrintAnimationFinished() {
        _animState.value = AnimationState.FINISHED
        viewModelScope.launch {
            val state = _shouldRecommendWidgetPin
            // When the availability check passes, the recommendation takes the stored
            // STREAK_WIDGET_INTRO_SHOWN value, which is true only after that intro was shown.
            // Otherwise it is false.
            state.value =
                    if (availabilityChecker.isAvailable()) {
                        userSettingsRepository.getBoolean(
                                LessonIntroType.STREAK_WIDGET_INTRO_SHOWN,
                                false
                        ).first()
                    } else false

            // Every Streak event received from here on sends StreakAction.None.
            eventBus.subscribe(EventBusEvent.Streak::class) {
                actions.send(StreakAction.None)
            }
        }
    }

    override fun onPrimaryButtonClicked() {
        viewModelScope.launch {
            // On these StateFlows, first() returns the current value without waiting. The intro
            // flags may therefore still hold their initial false if the settings have not loaded.
            val salesMode = _salesMode.first()
            val isIntroNeeded = isStreakIntroNeeded.first()
            val isWidgetIntroNeeded = isStreakWidgetIntroNeeded.first()
            // Priority runs from the streak intro to the widget intro, then to sales when a mode
            // is set, and otherwise to None. Both intros carry the sales mode along, even when it
            // is null.
            val event = when {
                isIntroNeeded -> StreakAction.ShowIntro(salesMode)
                isWidgetIntroNeeded -> StreakAction.ShowWidgetIntro(salesMode)
                salesMode != null -> StreakAction.ShowSales(salesMode)
                else -> StreakAction.None
            }
            actions.send(event)
        }
    }

    override fun onDismissClicked() {
        actions.send(StreakAction.None)
    }

    override fun onLearnMoreClicked() {
        actions.send(StreakAction.LearnMore)
    }

    override fun onFinePrintClicked() {
        // The state changes before the action is sent, so isCompleted is already true when the
        // action is handled and the next button press goes on to onPrimaryButtonClicked.
        _animState.value = AnimationState.PLAY_FINE_PRINT_ANIM
        actions.send(StreakAction.FinePrint)
    }

    // The screen's binding (ContentRevealBinding) reads the streak under these names.
    override val finePrintText: StateFlow<String?> get() = finePrint
    override val animationState: StateFlow<AnimationState> get() = animState
    override val repetitionCount: StateFlow<Int> get() = currentStreak
    override val titleText: StateFlow<String?> get() = label
    override val milestoneStatus: StateFlow<StatusItem?> get() = milestoneUiState
    /**
     * True only in FINISHED; optionsVisible reuses it.
     */
    override val isFinished: StateFlow<Boolean> =
        animState.map { it == AnimationState.FINISHED }.stateIn(viewModelScope, sharingStarted(), false)
    /** The fine print is shown (or showing): the button goes on instead of showing more. */
    override val isCompleted: StateFlow<Boolean> =
        animState.map { it.ordinal >= AnimationState.PLAY_FINE_PRINT_ANIM.ordinal }.stateIn(viewModelScope, sharingStarted(), false)
    override val optionsVisible: StateFlow<Boolean> get() = isFinished

    /**
     * The image button acts as dismiss, and the options button acts as learn more.
     */
    override fun onImageButtonClicked() = onDismissClicked()
    override fun onOptionsClicked() = onLearnMoreClicked()
    /** "Show more" brings the fine print; once it is there, the button goes on. */
    override fun onButtonClicked() = if (isCompleted.value) onPrimaryButtonClicked() else onFinePrintClicked()
    /** The revealed content plays the streak's count-up. */
    override fun onContentRevealAnimationFinished() = startStreakAnim()
}
