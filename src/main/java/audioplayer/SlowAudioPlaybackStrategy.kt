package audioplayer

import com.belriria.student.model.learning.exercise.Audio
import kotlinx.coroutines.CoroutineScope

/** Slow replay: with the setting on, a tap on a clip paused at its start replays it at the other speed. */
interface SlowAudioPlaybackStrategy {
    fun start(coroutineScope: CoroutineScope, audioPlayerViewModel: PlayerViewModel)
    fun onAudioPlaybackButtonClicked(audio: Audio)

    /** [start], as the pronunciation exercise calls it. */
    fun init(coroutineScope: CoroutineScope, audioPlayerViewModel: PlayerViewModel) = start(coroutineScope, audioPlayerViewModel)
}
