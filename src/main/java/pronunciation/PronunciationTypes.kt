package pronunciation

import androidx.annotation.StringRes

/** One-off actions of the pronunciation exercise to its screen. */
sealed class PronunciationAction {
    /** Retry after the microphone permission was refused: the screen opens the app's settings. */
    data object Retry : PronunciationAction()
    /** An attempt is recorded: the screen may evaluate it. */
    data object AnswerRecorded : PronunciationAction()
    /** The record button was touched while nothing was recording. */
    data object Idle : PronunciationAction()
    /** The recognizer can't be used: the exercise is left. */
    data object Finish : PronunciationAction()
    data class ShowMessage(@StringRes val messageId: Int) : PronunciationAction()
}

/** What the user did: a touch of the record button, or a request to record. */
sealed class PronunciationEvent {
    data class Touch(val touchEvent: TouchGesture?) : PronunciationEvent()
    data object Record : PronunciationEvent()
}

/** Whether the screen is idle, recording, or playing the expression's audio. */
enum class PronunciationState { IDLE, RECORDING, AUDIO_PLAYBACK }

/**
 * Whether a (state, event) pair of the screen is let go: a request to record while already recording (the
 * request replayed to the recording state it started) would start the recognizer a second time.
 */
fun isIgnoredAudioPair(pair: Pair<*, *>): Boolean =
    pair.first == PronunciationState.RECORDING && pair.second == PronunciationEvent.Record

/** A touch of the record button read with the one before it: pressed, or released after [heldMillis]. */
sealed class TouchGesture {
    data object Press : TouchGesture()
    data class Release(val heldMillis: Long) : TouchGesture()
}

/** The gesture of the [current] touch after the [previous] one (null for a touch that makes none). */
fun touchGestureOf(pair: Pair<TouchAction?, TouchAction?>): TouchGesture? {
    val (previous, current) = pair
    return when (current) {
        is TouchAction.ActionDown -> TouchGesture.Press
        is TouchAction.ActionUp ->
            TouchGesture.Release(if (previous is TouchAction.ActionDown) current.time - previous.time else 0L)
        else -> null
    }
}
