/*
 * Drives a fill-the-word exercise: the user places letter tiles (potential answers) into the empty
 * slots of the exercise's solving field. Two flows of state, the selected slot and a map from slot
 * index to placed tile id, are combined with the exercise to derive the tile list, the rendered
 * word, a filled-exercise id and the user's answer. Clicks change those two flows, with a tap
 * vibration. Evaluation sends the placed letters, ordered by slot, to the repository and stores
 * each result in mutableEvaluation.
 */
package app.zalrovo

import androidx.lifecycle.viewModelScope
import feature.exercise.common.BaseExerciseViewModel
import com.belriria.student.model.learning.exercise.ZalroVoExercise
import app.elviren.AnswerItem
import auth.state.ExerciseResult
import app.elviren.AnswerState
import exercise.request.EvaluationRequest
import audio.AudioInfo as ExerciseEvaluationResult
import exercise.answer.PotentialAnswer
import exercise.repository.ExerciseRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import user.repository.UserRepository
import crash.CrashReporter
import vibration.VibrationPattern
import vibration.Vibrator
import kotlin.coroutines.CoroutineContext

class ZalroVoViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    exerciseRepository: ExerciseRepository,
    coroutineContext: CoroutineContext,
    private val vibrator: Vibrator
) : BaseExerciseViewModel<ZalroVoExercise, ExerciseEvaluationResult>(crashlytics, userRepository, exerciseRepository, coroutineContext),
    ZalroVoViewModel {

    /**
     * Index of the slot the next tapped tile goes into; null when no empty slot remains.
     */
    private val selectedLetterPosition = MutableStateFlow<Int?>(null)

    /**
     * A tile id present among the values counts as used, so tile lists and placement checks look
     * values up here.
     */
    private val lettersByWordPosition =
        MutableStateFlow<Map<Int, Long>>(emptyMap()) // (wordPosition, letterPosition)

    override val letters = combine(
        exercise.filterNotNull(),
        lettersByWordPosition,
        ::toLetters
    ).stateIn(viewModelScope, sharingStarted, emptyList())

    override val word = combine(
        exercise.filterNotNull(),
        lettersByWordPosition,
        selectedLetterPosition,
        ::toWord
    ).stateIn(viewModelScope, sharingStarted, emptyList())

    /**
     * Emits the exercise id only once the number of placements equals the number of potential
     * answers, otherwise null.
     */
    override val exerciseIdIfFilled = combine(
        exercise.filterNotNull(),
        lettersByWordPosition,
        ::toExerciseId
    ).stateIn(viewModelScope, sharingStarted, null)

    /**
     * Starts as an empty answer with id 0 until both word and evaluation have emitted.
     */
    override val userAnswer = combine(word, evaluation, ::toUserAnswer)
        .stateIn(
            viewModelScope,
            sharingStarted,
            AnswerItem(AnswerState.DEFAULT_WHITE, PotentialAnswer(text = "", id = 0L), 0L)
        )

    override fun onExerciseChanged(exercise: ZalroVoExercise) {
        super.onExerciseChanged(exercise)
        viewModelScope.launch {
            // Selection is computed against whatever placements the map holds at this moment.
            selectedLetterPosition.value = findFirstEmptyIndex(exercise)
        }
    }

    override fun onLetterClicked(letterPosition: Long) {
        viewModelScope.launch {
            val placedLetters = lettersByWordPosition.first()
            // A tile already sitting in any slot is ignored, so each tile id appears at most once
            // as a value.
            if (placedLetters.containsValue(letterPosition)) return@launch

            // With no selected slot there is nowhere to place the tile.
            val selectedPosition = selectedLetterPosition.first() ?: return@launch

            lettersByWordPosition.update { it.plus(selectedPosition to letterPosition) }
            // The selection still holds the slot just filled, so the search starts after it; for
            // slots 0..4 with fixed text at 1 and slot 0 just filled, it moves to 2.
            selectedLetterPosition.value = findNextEmptyIndex(exercise.first()!!)
            vibrator.vibrate(VibrationPattern.TAP)
        }

    }

    /**
     * Scans forward from the slot after the selection (or from 1 when nothing is selected),
     * skipping fixed-text and filled slots; if nothing is free up to the end, it wraps to the
     * first free slot, or null.
     */
    private suspend fun findNextEmptyIndex(exercise: ZalroVoExercise): Int? {
        val items = exercise.solvingFieldItems
        ((selectedLetterPosition.first() ?: 0) + 1 until items.size)
            .forEach {
                if (items[it].text == null
                    && !lettersByWordPosition.first().containsKey(it)
                ) {
                    return it
                }
            }
        return findFirstEmptyIndex(exercise)
    }

    /**
     * Returns the lowest index whose item has no fixed text and no placed tile, or null when every
     * slot is taken.
     */
    private suspend fun findFirstEmptyIndex(exercise: ZalroVoExercise): Int? {
        exercise.solvingFieldItems.forEachIndexed { index, solvingFieldItem ->
            if (
                solvingFieldItem.text == null
                && !lettersByWordPosition.first().containsKey(index)
            ) {
                return index
            }
        }
        return null
    }

    override fun onEvaluationRequested() {
        // flatMapLatest cancels a running request whenever the placements or tiles emit again;
        // lessonId and exercise must already be set, or the !! calls throw.
        launchEvaluation(coroutineContext) {
            combine(lettersByWordPosition, letters, ::toEvaluationAnswers)
                .flatMapLatest {
                    exerciseRepository.evaluate(
                        EvaluationRequest(
                            lessonId.first()!!,
                            exercise.first()!!.id,
                            exercise.first()!!.sessionId,
                            it
                        )
                    )
                }
                .map<ExerciseEvaluationResult, ExerciseResult<ExerciseEvaluationResult>> { ExerciseResult.DraggableTextState(it) }
                .onStart { emit(ExerciseResult.Loading(0)) }
                .processErrors()
                .collect {
                    mutableEvaluation.value = it
                    // Vibrates CORRECT or INCORRECT only for results that carry data, so the
                    // Loading state stays silent.
                    it?.data?.let { x -> vibrator.vibrate(if (x.isCorrect) VibrationPattern.CORRECT else VibrationPattern.INCORRECT) }
                }
        }
    }

    override fun onSolvingFieldItemClicked(index: Int) {
        viewModelScope.launch {
            // Slots with fixed text are part of the word and cannot be cleared.
            if (exercise.first()?.solvingFieldItems?.get(index)?.text != null) return@launch

            // Clearing works only while showCheckButton emits true; the freed slot becomes the
            // selection so the next tile goes back there.
            if (showCheckButton.first()) {
                lettersByWordPosition.update { it.minus(index) }
                selectedLetterPosition.value = index
                vibrator.vibrate(VibrationPattern.TAP)
            }
        }
    }

    private fun toLetters(
        exercise: ZalroVoExercise,
        lettersByWordPosition: Map<Int, Long>
    ): List<AnswerItem> =
        exercise.potentialAnswers.map {
            // Placed tiles stay in the list but switch to PLACEHOLDER.
            AnswerItem(
                if (lettersByWordPosition.containsValue(it.id)) AnswerState.PLACEHOLDER else AnswerState.DEFAULT_WHITE,
                answer = PotentialAnswer(text = it.text, id = it.id)
            )
        }

    private fun toWord(
        exercise: ZalroVoExercise,
        lettersByWordPosition: Map<Int, Long>,
        selectedLetterPosition: Int?
    ): List<AnswerItem> {
        // State rules: a space is TRANSPARENT; an empty, unfilled slot is DASH_SELECTED when
        // selected and not every tile is placed, else PLACEHOLDER; fixed or filled slots are
        // PLACED. Each item's id is its slot index.
        return exercise.solvingFieldItems.mapIndexed { index, item ->
            AnswerItem(
                state = if (item.text == " ")
                    AnswerState.TRANSPARENT
                else if (item.text == null && !lettersByWordPosition.containsKey(index))
                    if (selectedLetterPosition != null && index == selectedLetterPosition && lettersByWordPosition.size != exercise.potentialAnswers.size) {
                        AnswerState.DASH_SELECTED
                    } else {
                        AnswerState.PLACEHOLDER
                    }
                else
                    AnswerState.PLACED,
                answer = PotentialAnswer(
                    text = when {
                        item.text != null -> item.text
                        lettersByWordPosition.containsKey(index) -> {
                            val letterPosition = lettersByWordPosition[index]
                            // Text of a filled slot comes from the potential answer whose id
                            // equals the stored tile id.
                            exercise.potentialAnswers.find { it.id == letterPosition }?.text.toString()
                        }
                        else -> ""
                    },
                    id = index.toLong(),
                )
            )
        }
    }

    private fun toExerciseId(
        exercise: ZalroVoExercise,
        lettersByWordPosition: Map<Int, Long>
    ): Long? {
        return if (exercise.potentialAnswers.size == lettersByWordPosition.size) {
            exercise.id
        } else {
            null
        }
    }

    private fun toEvaluationAnswers(
        lettersByWordPosition: Map<Int, Long>,
        letters: List<AnswerItem>
    ): Map<Long, PotentialAnswer> {
        return LinkedHashMap<Long, PotentialAnswer>().apply {
            // Entries are sorted by slot index and renumbered from 0, so keys are positions among
            // filled slots, not slot indexes; placements {4→11, 2→7} give key 0 with tile 7's text
            // and key 1 with tile 11's text.
            lettersByWordPosition.toSortedMap().entries.forEachIndexed { index, entry ->
                val selectedChar = letters.first { it.id == entry.value }
                put(index.toLong(), PotentialAnswer(selectedChar.answer.text, index.toLong()))
            }
        }
    }

    private fun toUserAnswer(
        word: List<AnswerItem>,
        evaluationResult: ExerciseResult<ExerciseEvaluationResult>?
    ): AnswerItem {
        val evaluation = evaluationResult?.data
        // Anything short of a result with isCorrect true, including no evaluation yet, is
        // INCORRECT.
        val status = if (evaluation?.isCorrect == true) AnswerState.CORRECT
        else AnswerState.INCORRECT

        // Concatenates every slot's text, fixed letters and spaces included, with empty slots
        // adding nothing.
        val text = word.joinToString(separator = "", transform = { it.answer.text })

        return AnswerItem(status, PotentialAnswer(text, 0))
    }
}
