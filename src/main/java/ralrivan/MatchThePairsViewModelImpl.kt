/*
 * Runs a match-the-pairs exercise screen. It keeps a map from gap position to the chosen answer
 * id, plus the index of the highlighted gap, and combines both with the base class's exercise and
 * evaluation flows. From these it derives the pair rows, the answer options with used answers
 * locked, and the exercise id once every answer is placed. selectPair puts an answer in the
 * highlighted gap and moves the highlight to the next empty gap, and removePair clears a gap and
 * highlights it. onEvaluationRequested submits one snapshot of the pairs, stores the result in the
 * evaluation flow and vibrates by outcome.
 */
package ralrivan

import androidx.lifecycle.viewModelScope
import auth.state.ExerciseResult
import com.belriria.student.model.learning.exercise.MatchThePairsExercise
import crash.CrashReporter
import audio.AudioInfo as ExerciseEvaluation
import exercise.answer.PotentialAnswer as ExerciseItem
import exercise.repository.ExerciseRepository
import exercise.request.EvaluationRequest as ExerciseSubmission
import feature.exercise.common.BaseExerciseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.update
import user.repository.UserRepository
import vibration.VibrationPattern
import vibration.Vibrator
import kotlin.coroutines.CoroutineContext

class MatchThePairsViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    exerciseRepository: ExerciseRepository,
    coroutineContext: CoroutineContext,
    private val vibrator: Vibrator
) : BaseExerciseViewModel<MatchThePairsExercise, ExerciseEvaluation>(
    crashlytics,
    userRepository,
    exerciseRepository,
    coroutineContext
), MatchThePairsViewModel {

    /**
     * Keys are indices into fixExerciseItems and values are potential answer ids. A missing key
     * means that gap is still empty.
     */
    private val _pairedAnswerIdsByPosition = MutableStateFlow<Map<Int, Long>>(emptyMap())
    val pairedAnswerIdsByGapPosition = _pairedAnswerIdsByPosition.asStateFlow()

    /**
     * Starts at 0, so the first gap is highlighted before the user picks anything.
     */
    private val _highlightedPairPosition = MutableStateFlow(0)
    private val highlightedPairPosition = _highlightedPairPosition.asStateFlow()

    /**
     * Compares the filled count with potentialAnswers, not fixExerciseItems. With 4 answers and 3
     * filled gaps this is null, and with 4 filled gaps it is the exercise id.
     */
    override val exerciseIdIfFilled = exercise.filterNotNull().combine(pairedAnswerIdsByGapPosition) { maybeExercise, pairedAnswerIdsByPosition ->
        when {
            maybeExercise.potentialAnswers.size != pairedAnswerIdsByPosition.size -> null
            else -> maybeExercise.id
        }
    }.stateIn(viewModelScope, sharingStarted, null)

    /**
     * Rebuilds every row whenever the exercise, the pairs, the highlight or the evaluation
     * changes.
     */
    override val pairs = combine(
        exercise.filterNotNull(),
        pairedAnswerIdsByGapPosition,
        highlightedPairPosition,
        evaluation,
        ::createPairs
    ).stateIn(viewModelScope, sharingStarted, emptyList())

    /**
     * Rebuilt on every pairs change, so an answer unlocks as soon as its gap is cleared or
     * overwritten.
     */
    override val selectableOptions = exercise.filterNotNull().combine(pairedAnswerIdsByGapPosition) { maybeExercise, pairedAnswerIdsByPosition ->
        createSelectableOptions(
            maybeExercise,
            pairedAnswerIdsByPosition
        )
    }.stateIn(viewModelScope, sharingStarted, emptyList())

    override fun selectPair(answerId: Long) {
        // An answer already placed in any gap is ignored, so each answer id appears in at most one
        // gap.
        val gapAtSelectedPairPosition = pairedAnswerIdsByGapPosition.value.containsValue(answerId).not()

        if (gapAtSelectedPairPosition) {
            val selectedPairPosition = highlightedPairPosition.value
            // Replaces whatever answer the highlighted gap held, which frees that earlier answer
            // in selectableOptions.
            _pairedAnswerIdsByPosition.update { positions ->
                positions + (selectedPairPosition to answerId)
            }

            val exercise = exercise.value

            when {
                exercise == null -> {}
                exercise.potentialAnswers == null -> {}
                // The map is read again after the update, so this counts the new answer. Example
                // with 4 gaps: highlight 1 and filled {0,1,3} scans 2..3 and highlights 2;
                // highlight 3 and filled {1,2,3} finds nothing above 3, so the wrap-around loop
                // highlights 0.
                pairedAnswerIdsByGapPosition.value.size !=
                        exercise.potentialAnswers!!.size -> {
                    // Highlight the next empty gap after the current one, wrapping around to the start
                    val nextPosition = highlightedPairPosition.value + 1
                    val exerciseSize = exercise.potentialAnswers!!.size
                    for (idx in nextPosition until exerciseSize) {
                        if (pairedAnswerIdsByGapPosition.value.containsKey(idx).not()) {
                            highlightPair(idx)
                            return
                        }
                    }
                    exercise.potentialAnswers!!.forEachIndexed { idx, _ ->
                        if (pairedAnswerIdsByGapPosition.value.containsKey(idx).not()) {
                            highlightPair(idx)
                            return
                        }
                    }
                }

                else -> {
                    // Every gap is filled, so the highlight stays where it is and only a tap
                    // vibration is given.
                    vibrator.vibrate(VibrationPattern.TAP)
                }
            }
        }
    }

    override fun removePair(index: Int) {
        // Pairs can be removed only with no evaluation or a LinkableTextState one. Any other state
        // locks them, including the Loading and DraggableTextState values this class emits.
        val evaluationState = evaluation.value
        when {
            evaluationState != null -> {
                if (evaluationState is ExerciseResult.LinkableTextState) {
                    // allow
                } else {
                    return
                }
            }
        }
        if (pairedAnswerIdsByGapPosition.value.containsKey(index)) {
            // Works on a copy, so the StateFlow gets a new map rather than a mutated one, and
            // collectors see the change.
            _pairedAnswerIdsByPosition.update { pairedAnswerIdsByPosition ->
                pairedAnswerIdsByPosition
                    .toMutableMap()
                    .apply { remove(index) }
                    .run {
                        when (size) {
                            0 -> emptyMap()
                            1 -> toMap()
                            else -> this
                        }
                    }
            }
        }
        // Runs even when the gap was already empty, so tapping a gap also selects it for the next
        // selectPair.
        highlightPair(index)
    }

    override fun onEvaluationRequested() {
        // Each pair is sent as the fix item's id mapped to an unlocked copy of the chosen answer,
        // keyed by gap index.
        launchEvaluation(coroutineContext) {
            // Only the pairs present when evaluation is requested are submitted; later changes to
            // the pairs do not submit again. The first lookup below throws unless every fix
            // item's gap holds an answer.
            combine(
                lessonId.filterNotNull(),
                exercise.filterNotNull(),
                pairedAnswerIdsByGapPosition
            ) { lessonId, exercise, pairedAnswerIdsByGapPosition ->
                val fixAnswerIdsWithEssentialObjects = exercise.fixExerciseItems.mapIndexed { idx, it ->
                    val answerObject = exercise.potentialAnswers.first { item ->
                        item.id == pairedAnswerIdsByGapPosition[idx]
                    }
                    it.id to ExerciseItem(
                        answerObject.text,
                        answerObject.id,
                        false
                    )
                }.associate { it }

                ExerciseSubmission(
                    lessonId,
                    exercise.id,
                    exercise.sessionId,
                    fixAnswerIdsWithEssentialObjects
                )
            }.take(1).flatMapLatest { exerciseSubmission ->
                exerciseRepository.evaluate(exerciseSubmission)
            }.map<ExerciseEvaluation, ExerciseResult<ExerciseEvaluation>> { response ->
                ExerciseResult.DraggableTextState(
                    response
                )
            }.onStart {
                // Emitted before the request starts, so the UI enters the loading state at once
                // and removePair is blocked from here on.
                emit(ExerciseResult.Loading(0))
            }.processErrors().collect { evaluationResult ->
                mutableEvaluation.value = evaluationResult
                // Only results that carry a value vibrate, with CORRECT or INCORRECT chosen by the
                // value's isCorrect.
                when (val value = evaluationResult.value) {
                    null -> {}
                    else -> {
                        vibrator.vibrate(
                            if (value.isCorrect) {
                                VibrationPattern.CORRECT
                            } else {
                                VibrationPattern.INCORRECT
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Any index is accepted without a range check, and every change of highlight is paired with a
     * tap vibration.
     */
    private fun highlightPair(index: Int) {
        _highlightedPairPosition.update { index }
        vibrator.vibrate(VibrationPattern.TAP)
    }

    private fun createPairs(
        exercise: MatchThePairsExercise,
        pairedAnswers: Map<Int, Long>,
        highlightedPairPosition: Int,
        evaluation: ExerciseResult<ExerciseEvaluation>?,
    ): List<PairItem> {

        // One row per fix item, in order; idx is the same gap key used in the pairs map.
        return exercise.fixExerciseItems.mapIndexed { idx, it ->
            val pairedAnswerId = pairedAnswers[idx] ?: -1L
            val pairedText = exercise.potentialAnswers.find { item ->
                item.id == pairedAnswers[idx]
            }
            // Blank placeholder of fixed width for a gap that has no answer yet
            val pairedAnswerText = pairedText?.text
                ?: " \u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u200e\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0 "

            // Null when there is no evaluation or it has no value yet; otherwise the result item
            // is matched by the fix item's id.
            val isCorrect = evaluation?.value?.items?.first { item ->
                item.id == exercise.fixExerciseItems[idx].id
            }?.correct

            PairItem(
                it.id,
                it.text,
                pairedAnswerId,
                pairedAnswerText,
                when {
                    // An evaluation verdict takes priority over highlighting, so after evaluation
                    // a row shows correct or incorrect even if it is the selected one.
                    isCorrect == true -> PairState.CORRECT
                    isCorrect == false -> PairState.INCORRECT
                    idx == highlightedPairPosition -> when {
                        pairedText != null ->
                            PairState.SELECTED_AND_FILLED

                        else -> PairState.SELECTED_AND_EMPTY
                    }

                    else -> when {
                        pairedText == null ->
                            PairState.EMPTY

                        else -> PairState.FILLED
                    }
                }
            )
        }
    }

    private fun createSelectableOptions(
        exercise: MatchThePairsExercise,
        pairedAnswerIdsByPosition: Map<Int, Long>,
    ) = exercise.potentialAnswers.map {
        // Locked when the answer's id sits in any gap, which is what selectPair checks before
        // accepting it.
        ExerciseItem(
            text = it.text,
            id = it.id,
            locked = pairedAnswerIdsByPosition.containsValue(it.id)
        )
    }
}
