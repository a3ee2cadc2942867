package app.speech

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.belriria.student.feature.speech_recognition.SrMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import pronunciation.TouchGesture

/** Speech input of the exercises: its state, with the recognised text, and the partial text while listening. */
interface SpeechRecognizerAdapter {
    val events: StateFlow<ExerciseState>
    fun getPartialResult(): StateFlow<String?>
    fun setLanguage(languageCode: String)
    fun startRecording()
    fun cancel()
    fun destroy()

    /** The engine that recognises the next attempts (null: the default one). */
    fun setSrMode(srMode: SrMode?)

    /** A touch of the record button while recording: its release ends the attempt. */
    fun handleTouch(touchGesture: TouchGesture?)
}

/**
 * [SpeechRecognizerAdapter] over Android's SpeechRecognizer (the device's recognizer; without one the
 * state is a [ExerciseState.Success] with [NO_RECOGNIZER]). The OpenAI engine is a server's that can't be had: the
 * mode is kept, and the device's recognizer serves every mode. A microphone fault ends an attempt with Android's
 * error code (ERROR_AUDIO, ERROR_INSUFFICIENT_PERMISSIONS), speech that wasn't recognised with [NOT_RECOGNIZED].
 */
class AndroidSpeechRecognizerAdapter(private val context: Context) : SpeechRecognizerAdapter, RecognitionListener {
    private val _events = MutableStateFlow<ExerciseState>(ExerciseState.Loading)
    override val events: StateFlow<ExerciseState> = _events.asStateFlow()
    private val partialResult = MutableStateFlow<String?>(null)
    private var languageCode: String? = null
    var srMode: SrMode? = null
        private set

    private val recognizer: SpeechRecognizer? by lazy {
        if (SpeechRecognizer.isRecognitionAvailable(context)) {
            SpeechRecognizer.createSpeechRecognizer(context).also { it.setRecognitionListener(this) }
        } else {
            null
        }
    }

    init {
        _events.value = if (recognizer == null) ExerciseState.Success("", NO_RECOGNIZER) else ExerciseState.Idle
    }

    override fun getPartialResult(): StateFlow<String?> = partialResult

    override fun setLanguage(languageCode: String) {
        this.languageCode = languageCode
    }

    override fun startRecording() {
        val recognizer = recognizer ?: return
        partialResult.value = null
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        languageCode?.let { intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, it) }
        recognizer.startListening(intent)
        _events.value = ExerciseState.Active
    }

    override fun cancel() {
        recognizer?.cancel()
        if (recognizer != null) _events.value = ExerciseState.Idle
    }

    override fun setSrMode(srMode: SrMode?) {
        this.srMode = srMode
    }

    override fun handleTouch(touchGesture: TouchGesture?) {
        if (touchGesture is TouchGesture.Release) recognizer?.stopListening()
    }

    override fun destroy() {
        recognizer?.destroy()
    }

    override fun onPartialResults(partialResults: Bundle) {
        partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.let { partialResult.value = it }
    }

    override fun onResults(results: Bundle) {
        val text = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull().orEmpty()
        partialResult.value = text
        _events.value = ExerciseState.Success(text)
    }

    override fun onError(error: Int) {
        _events.value = when (error) {
            SpeechRecognizer.ERROR_AUDIO, SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> ExerciseState.Success("", error)
            SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> ExerciseState.Success("", NOT_RECOGNIZED)
            SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> ExerciseState.Error("No network for speech recognition")
            else -> ExerciseState.Error("Speech recognition failed ($error)")
        }
    }

    override fun onReadyForSpeech(params: Bundle?) = Unit
    override fun onBeginningOfSpeech() = Unit
    override fun onRmsChanged(rmsdB: Float) = Unit
    override fun onBufferReceived(buffer: ByteArray?) = Unit
    override fun onEndOfSpeech() = Unit
    override fun onEvent(eventType: Int, params: Bundle?) = Unit

    companion object {
        /** The result code of a device without a recognizer: the exercise that needs one is left. */
        const val NO_RECOGNIZER = 21
        /** The result code of an attempt whose speech wasn't recognised. */
        const val NOT_RECOGNIZED = 22
    }
}
