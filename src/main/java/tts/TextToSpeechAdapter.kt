package tts

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale
import javax.inject.Provider

/**
 * Reads chat lines aloud with Android's TextToSpeech. Lines asked for before the engine is ready are
 * spoken once it is; a new line replaces the one being spoken.
 */
class TextToSpeechAdapter(context: Context) : TextToSpeech.OnInitListener {
    private var isReady = false
    private var pending: (() -> Unit)? = null
    private val textToSpeech = TextToSpeech(context.applicationContext, this)

    override fun onInit(status: Int) {
        isReady = status == TextToSpeech.SUCCESS
        if (isReady) pending?.invoke()
        pending = null
    }

    fun setLanguage(languageCode: String) = whenReady {
        textToSpeech.setLanguage(Locale.forLanguageTag(languageCode))
    }

    fun speak(text: String, speechRate: Float) = whenReady {
        textToSpeech.setSpeechRate(speechRate)
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text.hashCode().toString())
    }

    fun stop() {
        if (isReady) textToSpeech.stop()
    }

    fun shutdown() {
        pending = null
        textToSpeech.shutdown()
    }

    private fun whenReady(action: () -> Unit) {
        if (isReady) {
            action()
        } else {
            val before = pending
            pending = { before?.invoke(); action() }
        }
    }
}

/** A new adapter (its own engine connection) for each chat. */
class TextToSpeechAdapterFactory(private val context: Context) : Provider<TextToSpeechAdapter> {
    override fun get(): TextToSpeechAdapter = TextToSpeechAdapter(context)
}

/** The speech rate of a line: normal the first time, slower when the same line is asked for again. */
class TextToSpeechSpeedFactory {
    fun speechRate(isRepeated: Boolean): Float = if (isRepeated) SLOW_RATE else NORMAL_RATE

    companion object {
        const val NORMAL_RATE = 1.0f
        const val SLOW_RATE = 0.6f
    }
}
