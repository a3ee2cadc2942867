package audioplayer

import com.belriria.student.model.learning.exercise.Audio
import kotlinx.coroutines.flow.StateFlow

/** Plays one audio clip at a time and tells its state. */
interface AudioPlayer {
    val state: StateFlow<PlayerState>

    /** Plays [audio]; with [resume], the clip already loaded goes on from where it is. */
    fun play(audio: Audio, resume: Boolean)
    fun pause()
    fun seekTo(position: Int)
    fun stop()
    fun reset()
}
