/*
 * A view model for a fill-in-the-blanks exercise: each non-null exercise from the base class
 * becomes a gap model built from its source text, and the contract's flows (field text, active
 * gap, check button, filled id) are all read from the latest model through flatMapLatest. Text
 * typed into the delegated input view is stored in the model as an answer on submit, and the input
 * is refilled from the stored answer whenever the active gap changes. Evaluation takes the lesson
 * id, the exercise and the answers once, sends them to the repository, and writes the graded gaps
 * back into the model with a vibration.
 */
package exercise.blanks

import settings.AppSettingsRepository
import crash.CrashReporter
import action.ActionChannel
import action.ActionChannels
import exercise.repository.ExerciseRepository
import auth.state.ExerciseResult
import user.repository.UserRepository
import gapmodel.BlanksModel
import exercise.request.EvaluationRequest as EvaluationInput
import gapmodel.GapAnswer
import feature.exercise.common.BaseExerciseViewModel
import audio.AudioInfo
import fillthegap.FillTheGapModelFactory
import app.practice.view.SearchLessonsView
import audioplayer.PlayerViewModel
import com.belriria.student.model.learning.exercise.Audio
import com.belriria.student.model.learning.exercise.BlanksExercise
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import vibration.VibrationPattern
import vibration.Vibrator
import keyboard.KeyboardState

class BlanksViewModel(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val fillTheGapModelFactory: FillTheGapModelFactory,
    exerciseRepository: ExerciseRepository,
    coroutineContext: CoroutineContext,
    audioPlayerViewModel: PlayerViewModel,
    appSettingsRepository: AppSettingsRepository,
    private val userInputViewModel: SearchLessonsView,
    private val vibrator: Vibrator
) : BaseExerciseViewModel<BlanksExercise, AudioInfo>(
    crashlytics,
    userRepository,
    exerciseRepository,
    coroutineContext,
    audioPlayerViewModel,
    appSettingsRepository
),
    BlanksContract,
    PlayerViewModel by audioPlayerViewModel,
    SearchLessonsView by userInputViewModel {

    /**
     * Started eagerly with a replay of one, so model.first() in the handlers below waits only for
     * the first exercise and then returns the newest model. Each new exercise builds a fresh
     * model, and the derived flows switch to it.
     */
    private val model: SharedFlow<BlanksModel> =
        exercise.filterNotNull()
            .map {
                fillTheGapModelFactory.create(
                    viewModelScope,
                    it.sourceText,
                    false
                )
            }
            .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    override val solvingFieldText: StateFlow<CharSequence?> = model
        .flatMapLatest { it.solvingFieldText }
        .stateIn(viewModelScope, sharingStarted, null)


    override val activeGapIndex: StateFlow<Long?> = model
        .flatMapLatest { it.activeGapIndex }
        .stateIn(viewModelScope, sharingStarted, null)

    val actions: ActionChannel<BlanksAction> = ActionChannels.create(this)

    /**
     * The button shows only while no gap is being edited and no graded result is shown. For
     * example, an active index of 2 hides it, while a null index with a Loading result shows it.
     */
    override val showCheckButton: StateFlow<Boolean> = combine(
        activeGapIndex, evaluation,
    ) { activeGapIndex, evaluation ->
        activeGapIndex == null && evaluation !is ExerciseResult.DraggableTextState
    }.stateIn(viewModelScope, sharingStarted, false)


    private val selectedAnswerByGapIndex = model
        .flatMapLatest { it.selectedAnswerByGapIndex }
        .stateIn(viewModelScope, sharingStarted, emptyMap())

    /**
     * True once every gap has an answer. For example, a count of 3 with answers for three gap
     * indices gives true. There is no de-duplication, so replacing an answer while all gaps stay
     * filled emits true again.
     */
    private val filled: Flow<Boolean> = combine(
        model.map { it.count },
        selectedAnswerByGapIndex.map { it.size }
    ) { count, filledCount -> count == filledCount }


    /**
     * Emits the current exercise id while all gaps are filled, and null otherwise.
     */
    override val exerciseIdIfFilled: StateFlow<Long?> = filled
        .map { isFilled -> exercise.first()?.id?.takeIf { isFilled } }
        .stateIn(viewModelScope, sharingStarted, null)

    init {
        viewModelScope.launch {
            // Because filled can repeat true, ExerciseFilled may be sent more than once for one
            // exercise.
            filled.filter { it }.collect {
                // This sends only when the exercise is filled
                actions.send(BlanksAction.ExerciseFilled)
            }
        }

        viewModelScope.launch {
            // Copies the stored answer for the newly active gap into the text input. An index with
            // no stored answer leaves the input empty.
            this@BlanksViewModel.activeGapIndex.collect { index ->
                userInputViewModel.getTextInput().value = selectedAnswerByGapIndex.value[index]?.text.orEmpty()
            }
        }
    }

    /**
     * Suspends until an exercise is present, then returns that exercise's audio.
     */
    override suspend fun awaitEvaluation(): Audio? {
        return exercise
            .filterNotNull()
            .first().audio
    }

    override fun onExerciseChanged(exercise: BlanksExercise) {
        super.onExerciseChanged(exercise)
        userInputViewModel.updateTargetLanguage(exercise.targetLanguage, false, null)
    }

    override fun onKeyboardVisibilityChanged(keyboardState: KeyboardState) {
        viewModelScope.launch {
            userInputViewModel.applyFilter(keyboardState)
            // The filter is applied for every keyboard state, but only a closed keyboard clears
            // the active gap.
            if (keyboardState == KeyboardState.CLOSED) {
                model.first().clearActiveGap()
            }
        }
    }

    override fun onSubmitButtonClicked() {
        viewModelScope.launch {
            // Blank or whitespace-only input returns without touching the model. Otherwise the
            // trimmed text becomes the answer.
            val text = getTextInput().first()?.trim()?.takeIf { it.isNotEmpty() } ?: return@launch
            model.first().selectAnswer(GapAnswer(text, -1L, false))
            reload()
        }
    }

    override fun onEvaluationRequested() {
        launchEvaluation(coroutineContext) {
            // take(1) freezes the inputs at their first combined value, so answers changed while
            // the request runs are not sent. Loading(0) is emitted before the request starts.
            val evaluation = combine(
                lessonId.filterNotNull(),
                exercise.filterNotNull(),
                selectedAnswerByGapIndex
            ) {
                    lessonId,
                    verticalExercise,
                    selectedAnswerByGapIndex ->

                EvaluationInput(
                    lessonId = lessonId,
                    exerciseId = verticalExercise.id,
                    exerciseSessionId = verticalExercise.sessionId,
                    exerciseAnswers = selectedAnswerByGapIndex
                )
            }.take(1).flatMapLatest {
                exerciseRepository.evaluate(it)
            }.map<AudioInfo, ExerciseResult<AudioInfo>> {
                ExerciseResult.DraggableTextState(it)
            }.onStart {
                emit(ExerciseResult.Loading(0))
            }
            // Every result is published to mutableEvaluation. A graded result also maps each
            // item's id to its correct value, for example items 1 and 2 give a two-entry map, then
            // hands that map to the model and vibrates by overall correctness.
            evaluation.processErrors().collect { result ->
                mutableEvaluation.value = result
                if (result is ExerciseResult.DraggableTextState) {
                    val gapFillAnswer = result.value.items.associate {
                        it.id to it.correct
                    }
                    val answers = model.first()
                    answers.setAnswers(gapFillAnswer)

                    val vibratorEffect = if (result.value.isCorrect) VibrationPattern.CORRECT else VibrationPattern.INCORRECT
                    vibrator.vibrate(vibratorEffect)
                }
            }
        }
    }

    /**
     * Exposes the same channel as actions.
     */
    override val actionEvents: ActionChannel<BlanksAction>
        get() = actions


}
