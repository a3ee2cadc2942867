package audioplayer

/** The speed an audio clip plays at; SLOW is the slow replay of [SlowAudioPlaybackStrategy]. */
enum class PlaybackSpeed(val factor: Float) {
    NORMAL(1f),
    SLOW(0.7f),
}
