package gapmodel

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import exercise.answer.PotentialAnswer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * The text of a fill-the-gap exercise: [GAP_MARK] marks each gap (ids 0, 1, ... in reading order). The
 * active gap takes the next answer, then the next empty gap becomes active; the text shows the answers,
 * the active gap underlined, and after the evaluation each answer in green or red.
 */
class BlanksModel(scope: CoroutineScope, sourceText: String) {
    private val parts = sourceText.split(GAP_MARK)

    /** The number of gaps. */
    val count: Int = parts.size - 1

    private val _activeGapIndex = MutableStateFlow<Long?>(if (count > 0) 0L else null)
    val activeGapIndex: StateFlow<Long?> = _activeGapIndex.asStateFlow()

    private val _selectedAnswerByGapIndex = MutableStateFlow<Map<Long, GapAnswer>>(emptyMap())
    val selectedAnswerByGapIndex: StateFlow<Map<Long, GapAnswer>> = _selectedAnswerByGapIndex.asStateFlow()

    private val correctByGapIndex = MutableStateFlow<Map<Long, Boolean>>(emptyMap())

    val solvingFieldText: StateFlow<CharSequence?> =
        combine(selectedAnswerByGapIndex, activeGapIndex, correctByGapIndex) { answers, active, correct ->
            val text = SpannableStringBuilder(parts[0])
            for (gap in 0L until count) {
                val start = text.length
                text.append(answers[gap]?.text ?: EMPTY_GAP)
                val span = when (correct[gap]) {
                    true -> ForegroundColorSpan(Color.GREEN)
                    false -> ForegroundColorSpan(Color.RED)
                    null -> if (gap == active) UnderlineSpan() else null
                }
                span?.let { text.setSpan(it, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
                text.append(parts[gap.toInt() + 1])
            }
            text
        }.stateIn(scope, SharingStarted.Eagerly, null)

    fun selectGap(index: Long) {
        if (index in 0 until count) _activeGapIndex.value = index
    }

    /** Puts [answer] into the active gap and makes the next empty gap active (none when all are filled). */
    fun selectAnswer(answer: GapAnswer) {
        val gap = activeGapIndex.value ?: return
        val answers = selectedAnswerByGapIndex.value + (gap to answer)
        _selectedAnswerByGapIndex.value = answers
        _activeGapIndex.value = ((gap + 1 until count) + (0 until gap)).firstOrNull { it !in answers }
    }

    fun clearActiveGap() {
        _activeGapIndex.value = null
    }

    /** Marks each gap right or wrong, from the evaluation. */
    fun setAnswers(correctByGap: Map<Long, Boolean>) {
        correctByGapIndex.value = correctByGap
        _activeGapIndex.value = null
    }

    companion object {
        const val GAP_MARK = "___"
        private const val EMPTY_GAP = "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0"
    }
}

/** The answer written into a gap. */
typealias GapAnswer = PotentialAnswer
