package vibration

/**
 * The app's haptic patterns: alternating off/on durations in milliseconds, as Android's
 * VibrationEffect.createWaveform takes them. Callers that name a pattern on its own
 * (SuccessVibration, TapVibration, ...) import the entry under that name.
 */
enum class VibrationPattern(vararg val timings: Long) {
    CLICK(0, 20),
    TAP(0, 10),
    SELECTION(0, 15),
    CORRECT(0, 30, 60, 30),
    INCORRECT(0, 60, 80, 60, 80, 60),
}
