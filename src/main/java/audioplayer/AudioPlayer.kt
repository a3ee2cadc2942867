package audioplayer

import com.belriria.student.model.learning.exercise.Audio
import app.lesson.coroutines.AudioFinishedPredicate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/** Plays one audio clip at a time and tells its state. */
interface AudioPlayer {
    val state: StateFlow<PlayerState>

    /** Plays [audio]; with [resume], the clip already loaded goes on from where it is. */
    fun play(audio: Audio, resume: Boolean)
    fun pause()
    fun seekTo(position: Int)
    fun stop()
    fun reset()

    /** Emits each time the clip that was played stands finished (AudioFinishedPredicate). */
    fun finishedFlow(): Flow<Unit> = state.map { s -> s.audio?.let { AudioFinishedPredicate(it).test(s) } == true }
        .distinctUntilChanged().filter { it }.map { }

    /** The player's states as they change. */
    fun playbackEvents(): Flow<PlayerState> = state
}
