package app.lesson.coroutines

import com.belriria.student.model.learning.exercise.Audio
import audioplayer.AudioPlaybackState
import player.PlaybackState

class AudioFinishedPredicate(private val audio: Audio) {
    /**
     * True only for this same audio while PAUSED or PLAYING. Any other state or audio gives false.
     */
    fun test(audioState: AudioPlaybackState): Boolean {
        return (audioState.state == PlaybackState.PAUSED || audioState.state == PlaybackState.PLAYING) && audioState.audio == audio
    }
}
