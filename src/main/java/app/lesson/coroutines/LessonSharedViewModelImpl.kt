package app.lesson.coroutines

import action.ActionChannel
import action.createChannel
import analytics.Analytics
import analytics.AnalyticsEvent
import androidx.lifecycle.viewModelScope
import app.stream.StreamSource
import audio.AudioInfo
import audioplayer.AudioPlayer
import auth.state.ExerciseResult
import base.BaseViewModel
import com.belriria.student.feature.choice_dialog.Choice
import com.belriria.student.feature.choice_dialog.ChoiceType
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardsPagerViewModelImpl
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.model.core.LessonType
import com.belriria.student.model.learning.expression.Expression
import com.belriria.student.model.learning.lesson.CourseLesson
import com.belriria.student.model.learning.lesson.Lesson
import com.belriria.student.model.learning.lesson.LessonState
import crash.CrashReporter
import datetime.DateTimeProvider
import exercises.ExerciseItem
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import streak.StreakPrefs
import playback.PlaybackState
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.catch
import lesson.LessonRepository
import lessondata.LessonProgressState
import source.LessonSource
import user.repository.UserRepository
import usersettings.LessonIntroType
import usersettings.UserSettingsRepository
import volume.VolumeSource
import volume.VolumeState

/**
 * The lesson player: loads the lesson of its [LessonArguments], walks through its exercises, keeps their
 * results and the lesson's progress, and hands the result summary its arguments at the end. The learning
 * timer is the player's own StreamSource; the activity follows [actions].
 */
class LessonSharedViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val lessonRepository: LessonRepository,
    private val learningTimer: StreamSource,
    private val analytics: Analytics,
    private val audioPlayer: AudioPlayer,
    private val userSettingsRepository: UserSettingsRepository,
    private val dateTimeProvider: DateTimeProvider,
    val volumeState: VolumeState,
    val volumeSource: VolumeSource,
    private val streakPrefs: StreakPrefs,
) : BaseViewModel(crashlytics, userRepository), LessonSharedViewModel, StreamSource by learningTimer {

    override val actions: ActionChannel<StreakAction> = createChannel()

    private val lessonArguments = MutableStateFlow<LessonArguments?>(null)
    private val currentLesson = MutableStateFlow<Lesson?>(null)
    private val exercises = MutableStateFlow<List<ExerciseItem>?>(null)
    private val currentIndex = MutableStateFlow(-1)
    private val loading = MutableStateFlow(false)
    private val offline = MutableStateFlow(false)
    private val paused = MutableStateFlow(false)
    private val alternative = MutableStateFlow(false)
    private val audioOn = MutableStateFlow(true)
    private val favouriteStates = MutableStateFlow<Map<Long, Boolean>>(emptyMap())
    private val dialogs = MutableStateFlow<ExerciseResult<AudioInfo?>?>(null)
    private val lessonState = MutableStateFlow(LessonState.LOADING)
    private val startTime = MutableStateFlow<Long?>(null)
    /** A timed exercise's time (none in these lessons): the screen's button waits while it runs. */
    private val timer = MutableStateFlow<Long?>(null)
    private val exerciseEvents = MutableSharedFlow<Long>(replay = 1, extraBufferCapacity = 16)
    private var currentLessonId: Long? = null
    private var reviewTimestamp: Long? = null

    private val lessonType: StateFlow<LessonType?> =
        lessonArguments.map { it?.lessonType }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Counted from the exercises' results, unless an exercise reports its own (see [updateProgress]). */
    private val reportedProgress = MutableStateFlow<LessonProgressState?>(null)
    private val progress: StateFlow<LessonProgressState> = kotlinx.coroutines.flow.combine(exercises, reportedProgress, ::progressOf)
        .stateIn(viewModelScope, SharingStarted.Eagerly, LessonProgressState())

    private fun progressOf(items: List<ExerciseItem>?, reported: LessonProgressState?): LessonProgressState {
        val list = items.orEmpty()
        return reported ?: LessonProgressState(done = list.count { it.correct != null }, total = list.size, correct = list.count { it.correct == true })
    }

    private val canContinue: StateFlow<Boolean> = kotlinx.coroutines.flow.combine(exercises, currentIndex) { items, index ->
        items?.getOrNull(index)?.correct != null
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val remainingTime: StateFlow<Long> =
        learningTimer.watchUpdates().map { it.remainingSeconds }.stateIn(viewModelScope, SharingStarted.Eagerly, 0L)

    private val isFavourite: StateFlow<Boolean> =
        favouriteStates.map { states -> states.values.any { it } }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // What the coroutine helpers of this package read and write.
    fun lessonArgumentsFlow(): Flow<LessonArguments?> = lessonArguments
    fun lessonArgumentsState(): StateFlow<LessonArguments?> = lessonArguments
    fun lessonFlow(): Flow<Lesson?> = currentLesson
    fun currentLessonState(): MutableStateFlow<Lesson?> = currentLesson
    fun loadingState(): MutableStateFlow<Boolean> = loading
    val actionChannel: ActionChannel<StreakAction> get() = actions
    fun userRepository(): UserRepository = userRepository
    fun lessonRepository(): LessonRepository = lessonRepository
    fun userSettingsRepository(): UserSettingsRepository = userSettingsRepository
    fun audioPlayer(): AudioPlayer = player
    fun analytics(): Analytics = analytics

    fun appSettingsRepository(): StreakPrefs = streakPrefs
    fun clock(): DateTimeProvider = dateTimeProvider
    /** Once a lesson is loaded: the user's streak is fetched again (the streak widget keeps it). */
    fun lessonStreakRepository() = Runnable { viewModelScope.launch { userRepository.fetchStreak(0).catch { }.collect() } }
    /** Once a lesson is loaded: the day's learning time is synced, so the remaining time is current. */
    fun progressRepository() = Runnable { viewModelScope.launch { learningTimer.start().catch { }.collect() } }
    /** True while a clip plays: GetLessonCoroutine then publishes the lesson once it has finished. */
    fun stateFlow(): Flow<Boolean> = audioPlayer.state.map { it.playbackState == PlaybackState.PLAYING }

    /**
     * The player as the helpers reach it: its playback events, which PauseTimerCoroutine follows while the
     * lesson is open, keep a paused lesson quiet (a clip that starts then is paused again).
     */
    private val player: AudioPlayer = object : AudioPlayer by audioPlayer {
        override fun playbackEvents() =
            audioPlayer.state.onEach { if (paused.value && it.playbackState == PlaybackState.PLAYING) audioPlayer.pause() }
    }

    init {
        // A lesson starts once a session: the streak a finished lesson earns changes the same session's lesson.
        currentLesson.filterNotNull().distinctUntilChanged { old, new -> old.id == new.id && old.sessionId == new.sessionId }
            .onEach(::startLesson).launchIn(viewModelScope)
        viewModelScope.launch { PauseTimerCoroutine(this@LessonSharedViewModelImpl).run() }
    }

    /** The helpers' error handling: [block] returns the retry, as with [BaseViewModel.handleErrors]. */
    fun <T> handleErrors(flow: Flow<T>, block: () -> ((Throwable) -> Any?)?): Flow<T> = flow.handleErrors {
        onError { error ->
            loading.value = false
            offline.value = error is IOException
            true
        }
        block()
    }

    override fun loadLesson(arguments: LessonArguments) {
        lessonArguments.value = arguments
        currentLessonId = arguments.lessonId
        fetchLesson(arguments)
    }

    override fun refreshLesson() {
        lessonArguments.value?.let(::fetchLesson)
    }

    /** Loads the lesson of the arguments through GetLessonCoroutine, which publishes it in [currentLesson]. */
    private fun fetchLesson(arguments: LessonArguments) {
        loading.value = true
        lessonState.value = LessonState.LOADING
        viewModelScope.launch { GetLessonCoroutine(this@LessonSharedViewModelImpl).run() }
    }

    /** The loaded lesson starts from its intro. */
    private fun startLesson(lesson: Lesson) {
        offline.value = false
        exercises.value = lesson.exerciseIds.map { ExerciseItem(it) }
        currentIndex.value = -1
        startTime.value = dateTimeProvider.currentTimeMillis()
        lessonState.value = LessonState.INTRO
        loading.value = false
        analytics.track(AnalyticsEvent.LessonOpened(lesson.type, LessonSource.LEARN, lessonId = lesson.id))
        actions.send(StreakAction.ShowExercise(lesson))
    }

    /** The lesson's intro was seen: it is marked so, for the user, and not shown again. */
    override fun onLessonIntroFinished(lessonIntro: LessonIntroType) {
        viewModelScope.launch { UpdateLessonIntroFinishedCoroutine(this@LessonSharedViewModelImpl, lessonIntro).run() }
    }

    override fun startNextExercise() {
        val items = exercises.value ?: return
        val next = currentIndex.value + 1
        if (next >= items.size) {
            finishLesson()
            return
        }
        currentIndex.value = next
        dialogs.value = null
        paused.value = false
        lessonState.value = LessonState.EXERCISE
        exerciseEvents.tryEmit(items[next].id)
        // An exercise may play sound: a low volume is told once a lesson.
        viewModelScope.launch { CheckAudioVolumeJob(this@LessonSharedViewModelImpl)() }
    }

    override fun onNextClicked() = startNextExercise()

    override fun onLoadingButtonClick() = startNextExercise()

    override fun retryExercise() {
        val items = exercises.value ?: return
        val index = currentIndex.value.takeIf { it in items.indices } ?: return
        updateItem(items[index].id) { it.copy(correct = null, selectedAnswers = emptySet()) }
        exerciseEvents.tryEmit(items[index].id)
    }

    override fun skipExercise() {
        val item = exercises.value?.getOrNull(currentIndex.value) ?: return
        updateItem(item.id) { it.copy(correct = false) }
        startNextExercise()
    }

    override fun updateExerciseResult(id: Long, correct: Boolean) = updateItem(id) { it.copy(correct = correct) }

    override fun saveSelectedAnswers(id: Int, keys: Set<String>) = updateItem(id.toLong()) { it.copy(selectedAnswers = keys) }

    override fun showHint() {
        val item = exercises.value?.getOrNull(currentIndex.value) ?: return
        updateItem(item.id) { it.copy(hintUsed = true) }
    }

    private fun updateItem(id: Long, change: (ExerciseItem) -> ExerciseItem) {
        exercises.update { items -> items?.map { if (it.id == id) change(it) else it } }
        reportedProgress.value = null
    }

    override suspend fun getExerciseById(id: Long): ExerciseItem? = exercises.value?.find { it.id == id }

    /** Ends the lesson: the result summary gets the share of right answers and the answers picked. */
    override fun finishLesson() {
        lessonState.value = LessonState.FINISHED
        audioPlayer.stop()
        val selected = exercises.value.orEmpty().flatMap { it.selectedAnswers }.toSet()
        viewModelScope.launch {
            // The finished lesson makes today a learning day; the streak it earned goes with it to the summary.
            userRepository.recordLearningDay().catch { crashlytics.recordException(it) }.collect { streak ->
                currentLesson.update { (it as? CourseLesson)?.copy(streak = streak) ?: it }
            }
            NavigateToResultSummaryCoroutine(this@LessonSharedViewModelImpl, progressOf(exercises.value, reportedProgress.value).correctPercent, selected).run()
        }
    }

    override fun showLessonCompleted() = finishLesson()

    /** A lesson that couldn't load is left: the player shows nothing to go on with. */
    override fun clearErrors() {
        if (currentLesson.value == null) actions.send(StreakAction.Finish)
    }

    override fun onTimerClicked() = actions.send(StreakAction.ShowShop)

    override fun openLessonMenu() = actions.send(StreakAction.OpenDrariRia)

    override fun reportLesson() {
        val lesson = currentLesson.value ?: return
        analytics.track(AnalyticsEvent.Named("lesson_reported_${lesson.id}"))
    }

    override fun showExitConfirmation() = showChoiceDialog(ChoiceType.LESSON_EXIT)

    override fun onBackClicked() = showExitConfirmation()

    override fun showChoiceDialog(type: ChoiceType) {
        pauseLesson()
        actions.send(StreakAction.ShowChoiceDialog(type))
    }

    /** A confirmed exit leaves the lesson; anything else goes on with it. */
    override fun onChoiceSelected(choice: Choice) {
        if (choice.confirmed) {
            audioPlayer.stop()
            actions.send(StreakAction.Finish)
        } else {
            paused.value = false
            if (lessonState.value == LessonState.PAUSED) lessonState.value = LessonState.EXERCISE
        }
    }

    override fun pauseLesson() {
        paused.value = true
        audioPlayer.pause()
        if (lessonState.value == LessonState.EXERCISE) lessonState.value = LessonState.PAUSED
    }

    override fun onStop() = pauseLesson()

    override fun onAudioToggle() {
        audioOn.update { !it }
        if (!audioOn.value) audioPlayer.pause()
    }

    override fun playExpressionAudio(expression: Expression) {
        if (audioOn.value) audioPlayer.play(expression.audio, resume = false)
    }

    /** The lesson's flash cards are done: their stars are kept, and the lesson goes on to its first exercise. */
    override fun setExpressionsFavouriteState(state: FlashCardsPagerViewModelImpl.ExpressionsFavouriteState) {
        favouriteStates.value = state.states
        actions.send(StreakAction.NavigateWithOptions)
        startNextExercise()
    }

    override fun showDialog(errorResult: ExerciseResult<out AudioInfo?>) {
        dialogs.value = errorResult
    }

    override fun updateProgress(progress: LessonProgressState) {
        reportedProgress.value = progress
    }

    override fun setCurrentLessonId(id: Long?) {
        currentLessonId = id
    }

    override fun setReviewTimestamp(stamp: Long?) {
        reviewTimestamp = stamp
    }

    override fun observeCanContinue(): StateFlow<Boolean> = canContinue
    override fun observeIsFavourite(): StateFlow<Boolean> = isFavourite
    override fun observeIsAudioOn(): StateFlow<Boolean> = audioOn.asStateFlow()
    override fun observeStartTime(): Flow<Long> = startTime.filterNotNull()
    override fun observeLessonProgress(): StateFlow<LessonProgressState> = progress
    override fun observeIsPaused(): StateFlow<Boolean> = paused.asStateFlow()
    override fun observeIsAlternative(): StateFlow<Boolean> = alternative.asStateFlow()
    override fun observeIsButtonVisible(): StateFlow<Boolean> = canContinue
    override fun observeLessonState(): StateFlow<LessonState> = lessonState.asStateFlow()
    override fun observeRemainingTime(): StateFlow<Long> = remainingTime
    override fun observeEvents(): SharedFlow<Long> = exerciseEvents.asSharedFlow()
    override fun observeIsLoading(): StateFlow<Boolean> = loading.asStateFlow()
    override fun observeDialogs(): StateFlow<ExerciseResult<AudioInfo?>?> = dialogs.asStateFlow()
    override fun observeIsOffline(): StateFlow<Boolean> = offline.asStateFlow()
    override fun observeExercises(): StateFlow<List<ExerciseItem>?> = exercises.asStateFlow()
    override fun observeLessonType(): StateFlow<LessonType?> = lessonType
    override fun observeTimer(): StateFlow<Long?> = timer.asStateFlow()
}
