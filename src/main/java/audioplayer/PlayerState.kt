package audioplayer

import com.belriria.student.model.learning.exercise.Audio
import playback.PlaybackState

/** What the audio player plays, where it is and how long the clip is (milliseconds). */
data class PlayerState(
    val audio: Audio? = null,
    val playbackState: PlaybackState = PlaybackState.IDLE,
    val position: Int = 0,
    val duration: Int = 0,
) {
    val audioPlaybackState: AudioPlaybackState get() = playbackState
}

/** The playback state, under the name the pronunciation exercise gives it. */
typealias AudioPlaybackState = PlaybackState
