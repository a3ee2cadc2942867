package playback

/** Where an audio clip's playback is. */
enum class PlaybackState {
    IDLE,
    LOADING,
    PLAYING,
    PAUSED,
}
