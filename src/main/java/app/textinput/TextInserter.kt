package app.textinput

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The answer input's text, which the user types and speech fills. */
interface MatchScoreListener {
    fun getTextInserterEnabled(): StateFlow<Boolean>
    fun getTextInput(): MutableStateFlow<String>
    fun setMaxLength(length: Int)

    /** The field's cursor moved to [position] (a tap in it, a changed selection). */
    fun onSelectionChanged(position: Int)
}

/**
 * Writes speech into the input: while speech runs, the recognised text follows what was typed before it
 * (each partial text replaces the previous one) and typing is off. Text is cut at the maximum length.
 */
class TextInserter : MatchScoreListener {
    private val textInput = MutableStateFlow("")
    private val enabled = MutableStateFlow(true)
    private var maxLength = Int.MAX_VALUE
    private var textBeforeSpeech: String? = null

    override fun getTextInserterEnabled(): StateFlow<Boolean> = enabled.asStateFlow()

    override fun getTextInput(): MutableStateFlow<String> = textInput

    /** Where the cursor is in the field. */
    var selection = 0
        private set

    override fun onSelectionChanged(position: Int) {
        selection = position
    }

    override fun setMaxLength(length: Int) {
        maxLength = length
        textInput.value = textInput.value.take(length)
    }

    fun insertText(text: String) {
        val before = textBeforeSpeech ?: textInput.value
        textInput.value = listOf(before, text).filter { it.isNotBlank() }.joinToString(" ").take(maxLength)
    }

    fun onSpeechStarted() {
        textBeforeSpeech = textInput.value
        enabled.value = false
    }

    fun onSpeechStopped() {
        textBeforeSpeech = null
        enabled.value = true
    }
}
