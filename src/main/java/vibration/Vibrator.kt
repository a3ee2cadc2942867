package vibration

/** Haptic feedback. */
interface Vibrator
