/*
 * Checks that an expression card asks the device player for its recording at normal speed on the
 * first tap, and at slow speed on a tap after the clip has ended. The card is wired through the
 * audio player view model to a recording fake device whose state flow the test drives by hand, for
 * example to mark the end of the clip. User settings over the backend decide whether slow playback
 * is offered.
 */
package learn

import api.UserApi
import audioplayer.AudioPlayer
import audioplayer.AudioPlayerViewModelImpl
import audioplayer.PlaybackSpeed
import audioplayer.PlayerState
import audioplayer.SlowAudioPlaybackStrategyImpl
import com.belriria.student.model.learning.exercise.Audio
import com.belriria.student.model.learning.expression.Expression
import com.belriria.student.model.user.User
import crash.LogCrashReporter
import expression.ExpressionViewModelImpl
import feature.expression.ExpressionItemViewModelImpl
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import playback.PlaybackState
import usersettings.UserSettingsRepositoryImpl
import vibration.VibrationPattern
import vibration.Vibrator

/** A57: an expression card plays its recording, and replays it slowly once it has played. */
@RunWith(RobolectricTestRunner::class)
class ExpressionItemTest {
    /**
     * Starts a backend for each test instance, and stop() closes it.
     */
    private val backend = Backend()

    /** The device's player as the card sees it: what it was asked to play. */
    private class Device : AudioPlayer {
        // Every play request is kept in order, so each entry's playbackSpeed shows the speed that
        // was asked for.
        val played = mutableListOf<Audio>()
        override val state = MutableStateFlow(PlayerState())
        // Play marks that audio as PLAYING and ignores resume.
        override fun play(audio: Audio, resume: Boolean) {
            played += audio
            state.value = PlayerState(audio, PlaybackState.PLAYING)
        }
        // Pause keeps the current audio and position, stop behaves the same as pause, and reset
        // clears everything.
        override fun pause() { state.value = state.value.copy(playbackState = PlaybackState.PAUSED) }
        override fun seekTo(position: Int) { state.value = state.value.copy(position = position) }
        override fun stop() = pause()
        override fun reset() { state.value = PlayerState() }
    }

    @After
    fun stop() = backend.close()

    @Test
    fun theFirstTapPlaysTheRecordingAndATapAfterItsEndReplaysItSlowly() {
        val device = Device()
        val users = signedIn(MutableStateFlow(User(id = 1)))
        val vibrator = object : Vibrator { override fun vibrate(pattern: VibrationPattern) {} }
        val player = AudioPlayerViewModelImpl(LogCrashReporter(), users, device, vibrator)
        // The settings are read through the backend with the default learner token.
        val settings = UserSettingsRepositoryImpl(RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0), UserApi(backend.api()))
        val card = ExpressionItemViewModelImpl(LogCrashReporter(), users, ExpressionViewModelImpl(player), player, SlowAudioPlaybackStrategyImpl(settings))
        val audio = Audio("https://media.belriria.test/expressions/1.mp3")
        card.bindExpression(Expression(1, "Good morning", "Jó reggelt", audio))
        collected(card.playerState)
        // The first tap waits until the card offers slow playback, which it does once the settings
        // have loaded.
        awaitMain { card.isSlowPlaybackEnabled.value }

        card.onPlaybackButtonClicked()
        awaitMain { device.played.size == 1 }
        // the clip plays to its end: the player stops at its start
        device.state.value = PlayerState(device.played[0], PlaybackState.PAUSED, position = 0)
        awaitMain { card.playerState.value.playbackState == PlaybackState.PAUSED }
        card.onPlaybackButtonClicked()
        awaitMain { device.played.size == 2 }
        // Two taps give two requests: the first at NORMAL, the second at SLOW.
        assertEquals(listOf(PlaybackSpeed.NORMAL, PlaybackSpeed.SLOW), device.played.map { it.playbackSpeed })
        assertEquals("Good morning", card.expression.value?.expression)
    }
}
