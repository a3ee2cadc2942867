/*
 * Drives a lesson result screen. setup records the lesson type, streak and id, picks an Appearance
 * from the type and starts evaluating the result, whose emissions fill the summary flow. When the
 * layout animation ends, stars are revealed one by one with taps and delays, and only after that
 * reveal does revealFinished let the leave-review button show. Button handlers read the current
 * summary and lesson type and push a LessonResultSummaryAction into the one action channel. Until
 * setup runs, those handlers see the initial defaults: a null type, id 0 and an empty summary.
 */
package app.dashboard.lessonsummary

import app.stream.TimerVisibility
import androidx.lifecycle.viewModelScope
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummary
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryArgs
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import com.belriria.student.model.core.LessonType
import com.belriria.student.model.user.User
import crash.CrashReporter
import action.ActionChannel
import lesson.LessonRepository
import base.BaseViewModel
import renvario.RenvaRioViewModel
import analytics.Analytics
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import vibration.VibrationPattern
import vibration.Vibrator
import user.repository.UserRepository

class LessonResultSummaryViewModel(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    internal val lessonRepository: LessonRepository,
    internal val analytics: Analytics,
    private val vibrator: Vibrator,
    private val renvaRioViewModel: RenvaRioViewModel
) :
    BaseViewModel(crashlytics, userRepository), PlayerState, RenvaRioViewModel by renvaRioViewModel {
    /**
     * Starts as CORRECT_ANSWERS_WITHOUT_STARS until setup maps the lesson type to its own
     * appearance.
     */
    private val _appearance = MutableStateFlow(Appearance.CORRECT_ANSWERS_WITHOUT_STARS)
    override val appearanceState = _appearance.asStateFlow()
    internal val appearance: StateFlow<Appearance> get() = appearanceState

    private val _resultSummary = MutableStateFlow(LessonResultSummary())
    override val resultSummary = _resultSummary.asStateFlow()
    /**
     * Hands out the backing mutable flow itself, so internal callers can write the summary that
     * resultSummary exposes read-only.
     */
    internal val resultSummaryState: MutableStateFlow<LessonResultSummary> get() = _resultSummary

    /**
     * Null until setup runs; onPrimaryButtonClicked treats null like any non-exam type.
     */
    private val lessonType = MutableStateFlow<LessonType?>(null)

    private val _streak = MutableStateFlow<EarnedStreak?>(null)
    val streak = _streak.asStateFlow()
    private val lessonId = MutableStateFlow(0L)

    /**
     * Becomes true only at the very end of onLayoutAnimationEnd, after every star has been
     * revealed.
     */
    internal val revealFinished = MutableStateFlow(false)

    /**
     * Shows only when the summary asks for feedback and the star reveal is done; either one false
     * hides it. UNINITIALIZED holds only until the combine's first emission.
     */
    override val leaveReviewButtonVisibility: StateFlow<TimerVisibility> = combine(resultSummary, revealFinished) { resultSummary, showFeedback ->
        if (resultSummary.showLessonFeedback && showFeedback) {
            TimerVisibility.SHOW
        } else {
            TimerVisibility.HIDE
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, TimerVisibility.UNINITIALIZED)

    /**
     * Actions are sent with trySend, so callers never suspend; actionEvents returns this same
     * channel.
     */
    private val actions = ActionChannel<LessonResultSummaryAction>(this)
    override val actionEvents: ActionChannel<LessonResultSummaryAction> get() = actions

    private suspend fun vibrateAfterDelay() {
        // The vibration lands 750 ms after the call, and it runs in viewModelScope, so clearing
        // the view model before then cancels it.
        delay(750)
        vibrator.vibrate(VibrationPattern.CORRECT)
    }

    /** A lesson's completion is felt: the success vibration after a moment. */
    internal fun onLessonCompletedHapticFeedback() {
        viewModelScope.launch { vibrateAfterDelay() }
    }

    /** The helpers' error handling: [block] returns the retry, as with [BaseViewModel.handleErrors]. */
    internal fun <T> withErrorHandling(flow: Flow<T>, block: () -> ((Throwable) -> Any?)?): Flow<T> = flow.handleErrors { block() }

    /** Sets the user's course back to theirs and reports it; a failure offers to do it again (ResetTargetLanguageSuspend). */
    internal suspend fun loadLessonsForUser(user: User) {
        // Both languages are asserted with !!, so a user missing either one throws before any
        // request is made. collect() with no action only drives the flow so the analytics call
        // runs. On error, the retry launches a new coroutine that resets the target language with
        // that error.
        withErrorHandling(userRepository.lessonsFor(user.targetLanguage!!, user.sourceLanguage!!)
            .transformLessons { lessons ->
                analytics.trackUserCourse(user, lessons.availableLessons)
            }) { { error: Throwable -> viewModelScope.launch { ResetTargetLanguageSuspend(this@LessonResultSummaryViewModel, user)(error) } } }
            .collect()
    }

    override fun setup(lessonId: Long, lessonResultSummary: LessonResultSummaryArgs, streak: EarnedStreak?) {
        lessonType.value = (lessonResultSummary.lessonType)
        _streak.value = streak
        this.lessonId.value = lessonId
        // Only the listed types get their own layout; any other type falls to
        // CORRECT_ANSWERS_WITH_STARS. PA_EXAM_FOR_TOPIC and PA_EXAM_FOR_LEVEL both map to PA_EXAM.
        _appearance.value = when (lessonResultSummary.lessonType) {
            LessonType.PLACEMENT_TEST -> Appearance.PLACEMENT_TEST

            LessonType.PA_EXAM_FOR_TOPIC, LessonType.PA_EXAM_FOR_LEVEL -> Appearance.PA_EXAM

            LessonType.WEEKLY,
            LessonType.GRAMMAR_PRACTICE,
            LessonType.VOCABULARY_PRACTICE,
            LessonType.BONUS_LESSON,
            LessonType.EXPRESSION_EXERCISE,
            LessonType.ONBOARDING_LESSON,
            LessonType.LEVEL_UP,
                -> Appearance.CORRECT_ANSWERS_WITHOUT_STARS

            LessonType.CHAT_BOT -> Appearance.SUBTITLE_WITH_GOALS_AND_STARS

            LessonType.AI_CHAT_BOT -> Appearance.SUBTITLE_WITHOUT_GOALS_WITH_STARS

            else -> Appearance.CORRECT_ANSWERS_WITH_STARS
        }

        // Each emission from evaluate replaces the whole summary, so the latest one wins (LessonResultCollector);
        // a failed evaluation offers to ask again (EvaluateLessonErrorHandler).
        viewModelScope.launch {
            // The current user is fetched once, before evaluation starts, and every emission
            // passes through SyncTargetLanguageSuspend with that user before it reaches the
            // collector.
            val user = userRepository.getCurrentUser()
            withErrorHandling(lessonRepository.evaluate(lessonResultSummary).onEach(EvaluateLessonErrorHandler.SyncTargetLanguageSuspend(user, this@LessonResultSummaryViewModel)::invoke)) {
                EvaluateLessonErrorHandler(this@LessonResultSummaryViewModel, lessonResultSummary)::invoke
            }.collect(LessonResultCollector(this@LessonResultSummaryViewModel, lessonResultSummary))
        }
    }

    /** A summary the backend didn't evaluate is left: its button waits for an evaluation that isn't coming. */
    override fun clearErrors() {
        // Equality with a freshly built default summary stands for nothing having arrived; any
        // filled summary leaves the screen as it is.
        if (resultSummary.value == LessonResultSummary()) actions.trySend(LessonResultSummaryAction.Continue)
    }

    override fun onPrimaryButtonClicked() {
        viewModelScope.launch {
            // first() on a StateFlow returns the current value at once, so this is a snapshot
            // taken when the click is handled.
            val resultSummary = resultSummary.first()
            // Exams always continue. Other types go to the recommended level when the summary has
            // one, and otherwise finish with the summary and the current streak.
            val primaryButtonAction = when (lessonType.first()) {
                LessonType.PA_EXAM_FOR_TOPIC, LessonType.PA_EXAM_FOR_LEVEL -> LessonResultSummaryAction.Continue
                else -> {
                    val recommendedLevel = resultSummary.recommendedLevel
                    if (recommendedLevel == null) {
                        LessonResultSummaryAction.Finish(resultSummary, streak = streak.value)
                    } else {
                        LessonResultSummaryAction.RecommendedLevel(recommendedLevel)
                    }
                }
            }

            actionEvents.trySend(primaryButtonAction)
        }
    }

    override fun onLayoutAnimationEnd() {
        viewModelScope.launch {
            // Read once at the start, so a summary arriving during the reveal doesn't change the
            // star count.
            val reachedStars = resultSummary.value.actualReachedStars

            if (reachedStars != null) {
                // For three stars, events fire at 600, 1000 and 1400 ms, each with a tap, and then
                // 400 ms more pass, so revealFinished flips at 1800 ms. Zero stars gives an empty
                // range and only the final 400 ms wait.
                for (i in 1..reachedStars) {
                    delay(if (i == 1) 600 else 400)
                    actionEvents.trySend(LessonResultSummaryAction.StarRevealed(i.toInt()))

                    vibrator.vibrate(VibrationPattern.TAP)
                }
            }

            delay(400)

            // A null count compares false, so ThreeStars needs exactly three revealed stars.
            if (reachedStars?.toInt() == 3) {
                actionEvents.trySend(LessonResultSummaryAction.ThreeStars)
            }
            revealFinished.value = true
        }
    }

    override fun onLessonReviewClicked(){
        // Uses whatever id setup stored; before setup this is 0.
        actions.trySend(LessonResultSummaryAction.LessonReview(lessonId.value))
    }

    override fun appearance(): StateFlow<Appearance?> = appearanceState
    override fun summary(): StateFlow<LessonResultSummary?> = resultSummary
    override fun progress() = renvaRio
    /**
     * Retry repeats the primary-button decision rather than evaluating the lesson again, and
     * continue opens the lesson review.
     */
    override fun onRetry() = onPrimaryButtonClicked()
    override fun onContinue() = onLessonReviewClicked()
}
