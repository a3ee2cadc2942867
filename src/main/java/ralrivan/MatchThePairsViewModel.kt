package ralrivan

import audio.AudioInfo
import com.belriria.student.model.learning.exercise.MatchThePairsExercise
import exercise.answer.PotentialAnswer
import feature.exercise.common.ExerciseViewModel
import kotlinx.coroutines.flow.StateFlow

/** Match each fixed item with an answer: the pairs, and the answers still free (locked once paired). */
interface MatchThePairsViewModel : ExerciseViewModel<MatchThePairsExercise, AudioInfo> {
    val pairs: StateFlow<List<PairItem>>
    val selectableOptions: StateFlow<List<PotentialAnswer>>

    /** Puts the answer into the highlighted gap. */
    fun selectPair(answerId: Long)

    /** Empties the gap at [index] and highlights it. */
    fun removePair(index: Int)
}

enum class PairState { EMPTY, FILLED, SELECTED_AND_EMPTY, SELECTED_AND_FILLED, CORRECT, INCORRECT }

/** One fixed item and the answer put beside it. */
data class PairItem(
    val id: Long,
    val text: String,
    val pairedAnswerId: Long,
    val pairedAnswerText: String,
    val state: PairState,
)
