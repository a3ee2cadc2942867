package app.elviren

import audio.AudioInfo
import exercise.answer.PotentialAnswer

/** How an answer (or a letter, a cell) is drawn. */
enum class AnswerState {
    DEFAULT_WHITE,
    PLACED,
    PLACEHOLDER,
    TRANSPARENT,
    DASH_SELECTED,
    SELECTED,
    CORRECT,
    INCORRECT,
}

/** One answer as a list shows it. */
data class AnswerItem(
    val state: AnswerState,
    val answer: PotentialAnswer,
    val id: Long = answer.id,
)

object AnswerStateFactory {
    /**
     * Before the evaluation the selected answer is SELECTED; after it the solution's answer is CORRECT
     * and a selected wrong one INCORRECT. Any other answer keeps [defaultState].
     */
    fun create(currentAnswerId: Long, selectedAnswerId: Long?, audioInfo: AudioInfo?, defaultState: AnswerState): AnswerState =
        when {
            audioInfo == null -> if (currentAnswerId == selectedAnswerId) AnswerState.SELECTED else defaultState
            audioInfo.items.any { it.answerId == currentAnswerId } -> AnswerState.CORRECT
            currentAnswerId == selectedAnswerId -> AnswerState.INCORRECT
            else -> defaultState
        }
}
