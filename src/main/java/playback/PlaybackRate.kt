package playback

/** The speeds a video clip plays at. */
enum class PlaybackRate(val rate: Float) {
    RATE_0_75(0.75f),
    RATE_1(1f),
}
