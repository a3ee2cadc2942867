package audioplayer

import com.belriria.student.model.learning.exercise.Audio
import kotlinx.coroutines.flow.StateFlow

/**
 * The audio clip player of a screen (play button and seek bar): exercise view models delegate to it.
 * Seek progress runs from 0 to 1000.
 */
interface PlayerViewModel {
    val isUserInputInProgress: StateFlow<Boolean>
    val playerState: StateFlow<PlayerState>
    val showSeekbarForPlayer: StateFlow<Boolean>
    val isPlaybackButtonEnabled: StateFlow<Boolean>
    val isSlowPlaybackEnabled: StateFlow<Boolean>

    fun togglePlayPause()

    /** The play button's tap. */
    fun onPlaybackButtonClicked() = togglePlayPause()

    fun setAudioItem(audio: Audio)
    fun loadAudio(audio: Audio, autoPlay: Boolean)
    fun pause()
    fun setUserSeekProgress(progress: Int)
    fun setUserInputInProgress(inProgress: Boolean)
    fun setPlaybackButtonEnabled(enable: Boolean)
    fun setSlowPlaybackEnabled(enabled: Boolean)
    fun markAudioPlayerSet()
    fun clearAudio()
    fun setAudioPlayer(audioPlayer: AudioPlayer)

    /** The player's state, as the pronunciation exercise reads it. */
    val playbackState: StateFlow<PlayerState> get() = playerState

    /** Stops the clip (recording starts). */
    fun stop() = pause()

    /** Lets the play button play, or not (while the microphone records). */
    fun setPlaybackEnabled(enabled: Boolean) = setPlaybackButtonEnabled(enabled)
}
