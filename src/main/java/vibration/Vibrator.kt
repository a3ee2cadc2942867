package vibration

/** Haptic feedback. */
interface Vibrator {
    fun vibrate(pattern: VibrationPattern)
}
