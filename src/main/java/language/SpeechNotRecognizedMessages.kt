package language

import com.belriria.student.R

/** The "speech not recognised" message in the language of [languageCode], or null where there is none. */
fun messageSpeechNotRecognizedId(languageCode: String): Int? = when (languageCode.lowercase()) {
    "en" -> R.string.exercise_message_pronunciation_speech_not_recognized_en
    "de" -> R.string.exercise_message_pronunciation_speech_not_recognized_de
    "es" -> R.string.exercise_message_pronunciation_speech_not_recognized_es
    else -> null
}
