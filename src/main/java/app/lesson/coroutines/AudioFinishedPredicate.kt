package app.lesson.coroutines

import com.belriria.student.model.learning.exercise.Audio
import audioplayer.PlayerState
import playback.PlaybackState

class AudioFinishedPredicate(private val audio: Audio) {
    /**
     * True only for this same audio once it stands PAUSED (where a played clip ends). Any other state or
     * audio gives false.
     */
    fun test(audioState: PlayerState): Boolean {
        return audioState.playbackState == PlaybackState.PAUSED && audioState.audio == audio
    }
}
