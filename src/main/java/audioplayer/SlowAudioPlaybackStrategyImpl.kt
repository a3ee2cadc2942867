/*
 * Makes each playback-button click toggle an audio between normal and slow speed when the rules in
 * shouldUseSlowPlayback allow it, then passes the click on to the player. start must run first: it
 * stores the scope and player, reads the slow-playback setting (default true), and launches
 * SlowPlaybackInit. Every click then runs in that stored scope.
 */
package audioplayer

import com.belriria.student.model.learning.exercise.Audio

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import playback.PlaybackState

import usersettings.LessonIntroType
import usersettings.UserSettingsRepository

class SlowAudioPlaybackStrategyImpl(
    internal val userSettingsRepository: UserSettingsRepository,
) : SlowAudioPlaybackStrategy {
    /**
     * Both are set only by start, so a click handled before start throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var coroutineScope: CoroutineScope
    private lateinit var audioPlayerViewModel: PlayerViewModel

    internal val isSlowAudioPlaybackEnabled = MutableStateFlow(false)
    /**
     * Holds the speed last applied to a loaded audio and is kept across clicks, so each toggle
     * flips from the previous choice.
     */
    private val playbackSpeedForAudio = MutableStateFlow(PlaybackSpeed.NORMAL)
    override fun start(coroutineScope: CoroutineScope, audioPlayerViewModel: PlayerViewModel) {
        this.coroutineScope = coroutineScope
        this.audioPlayerViewModel = audioPlayerViewModel
        coroutineScope.launch {
            // Only the first emitted setting goes to the player; SlowPlaybackInit keeps the
            // strategy's own flag on the setting as it changes (the lesson menu's switch).
            isSlowAudioPlaybackEnabled.value = userSettingsRepository.getBoolean(LessonIntroType.SLOW_AUDIO_PLAYBACK, true).first()
            audioPlayerViewModel.setSlowPlaybackEnabled(isSlowAudioPlaybackEnabled.value)
        }
        coroutineScope.launch { SlowPlaybackInit(this@SlowAudioPlaybackStrategyImpl).run() }
    }

    override fun onAudioPlaybackButtonClicked(audio: Audio) {
        coroutineScope.launch {
            if (shouldUseSlowPlayback(audioPlayerViewModel)) {
                // Flips between the two speeds, and any value other than NORMAL goes back to
                // NORMAL.
                playbackSpeedForAudio.value = when (playbackSpeedForAudio.value) {
                    PlaybackSpeed.NORMAL -> PlaybackSpeed.SLOW
                    else -> PlaybackSpeed.NORMAL
                }
                // Reloads a copy of the audio carrying the new speed before the play toggle below,
                // so playback starts at that speed.
                audioPlayerViewModel.loadAudio(audio.copy(playbackSpeed = playbackSpeedForAudio.value), false)
            }
            audioPlayerViewModel.onPlaybackButtonClicked()
        }
    }

    // With slow playback enabled, only a paused track at its start toggles the speed;
    // otherwise the current speed decides.
    private suspend fun shouldUseSlowPlayback(audioPlayerViewModel: PlayerViewModel): Boolean {
        val playerState = audioPlayerViewModel.playerState.first()
        val slowPlaybackEnabled = isSlowAudioPlaybackEnabled.first()
        // Example: with the setting enabled, the track paused at position 0 and the speed NORMAL,
        // this gives true and the click switches to SLOW. With the setting off and the speed SLOW,
        // it also gives true, which resets the speed to NORMAL, and after that it returns false.
        return when {
            slowPlaybackEnabled && playerState.position == 0 && playerState.playbackState == PlaybackState.PAUSED -> true
            slowPlaybackEnabled -> false
            playbackSpeedForAudio.first() == PlaybackSpeed.SLOW -> true
            else -> false
        }
    }
}
