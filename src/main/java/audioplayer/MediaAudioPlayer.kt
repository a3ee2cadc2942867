/*
 * Drives one MediaPlayer at a time and mirrors each step into a single state flow. A new clip goes
 * to LOADING, then to PAUSED with its duration once prepared, and starts then if it is still
 * flagged to start. Errors and failed loads release the player and report IDLE. While a clip
 * plays, a coroutine polls its position.
 */
package audioplayer

import android.media.MediaPlayer
import com.belriria.student.model.learning.exercise.Audio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import playback.PlaybackState

/**
 * [AudioPlayer] over Android's MediaPlayer: loads the clip from its URL, plays it at its speed and
 * reports the position while it plays. A finished clip stands PAUSED at position 0, so a tap replays it.
 */
class MediaAudioPlayer(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main),
    private val createPlayer: () -> MediaPlayer = ::MediaPlayer,
) : AudioPlayer {
    private val _state = MutableStateFlow(PlayerState())
    override val state: StateFlow<PlayerState> = _state.asStateFlow()

    private var player: MediaPlayer? = null
    private var prepared = false
    private var startWhenPrepared = false
    private var progressJob: Job? = null

    override fun play(audio: Audio, resume: Boolean) {
        val current = player
        // Resuming needs a live player that holds the same audio: it starts now if prepared, or is
        // flagged to start once prepared. Any other call loads the clip afresh.
        if (resume && current != null && _state.value.audio == audio) {
            if (prepared) start(current) else startWhenPrepared = true
            return
        }
        // The old player and its progress job are released before a new player is made.
        release()
        val mediaPlayer = createPlayer()
        player = mediaPlayer
        prepared = false
        // A new clip starts itself once prepared, unless pause() clears this flag first.
        startWhenPrepared = true
        _state.value = PlayerState(audio, PlaybackState.LOADING)
        mediaPlayer.setOnPreparedListener {
            prepared = true
            // If setting the speed fails, the clip still plays, without the requested speed.
            runCatching { it.playbackParams = it.playbackParams.setSpeed(audio.playbackSpeed.factor) }
            _state.update { state -> state.copy(playbackState = PlaybackState.PAUSED, duration = it.duration) }
            if (startWhenPrepared) start(it)
        }
        mediaPlayer.setOnCompletionListener {
            // The progress job stops here, so no later poll overwrites the rewound position.
            progressJob?.cancel()
            it.seekTo(0)
            _state.update { state -> state.copy(playbackState = PlaybackState.PAUSED, position = 0) }
        }
        mediaPlayer.setOnErrorListener { _, _, _ ->
            release()
            _state.value = PlayerState(audio, PlaybackState.IDLE)
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            true
        }
        try {
            mediaPlayer.setDataSource(audio.url)
            mediaPlayer.prepareAsync()
        } catch (error: Exception) {
            release()
            _state.value = PlayerState(audio, PlaybackState.IDLE)
        }
    }

    private fun start(mediaPlayer: MediaPlayer) {
        mediaPlayer.start()
        _state.update { it.copy(playbackState = PlaybackState.PLAYING, position = mediaPlayer.currentPosition) }
        progressJob?.cancel()
        // Every 200 ms the position is pushed, but only while this same player is current and
        // playing. A player that was replaced or paused is skipped rather than read.
        progressJob = scope.launch {
            while (isActive) {
                delay(PROGRESS_INTERVAL_MILLIS)
                if (player === mediaPlayer && mediaPlayer.isPlaying) {
                    _state.update { it.copy(position = mediaPlayer.currentPosition) }
                }
            }
        }
    }

    override fun pause() {
        // Cleared first, so that a clip still loading does not start once it is prepared.
        startWhenPrepared = false
        val mediaPlayer = player ?: return
        progressJob?.cancel()
        if (prepared && mediaPlayer.isPlaying) mediaPlayer.pause()
        // Before preparation nothing is reported, so the state stays LOADING.
        if (prepared) _state.update { it.copy(playbackState = PlaybackState.PAUSED, position = mediaPlayer.currentPosition) }
    }

    override fun seekTo(position: Int) {
        val mediaPlayer = player ?: return
        // Seeks made before preparation are dropped. The position reported is the one requested.
        if (!prepared) return
        mediaPlayer.seekTo(position)
        _state.update { it.copy(position = position) }
    }

    /** Stops the clip and goes back to its start. */
    override fun stop() {
        pause()
        seekTo(0)
    }

    override fun reset() {
        release()
        // Back to an empty state: no audio, IDLE, with position and duration both 0.
        _state.value = PlayerState()
    }

    private fun release() {
        progressJob?.cancel()
        player?.release()
        player = null
        prepared = false
    }

    companion object {
        const val PROGRESS_INTERVAL_MILLIS = 200L
    }
}
