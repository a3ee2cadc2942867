/*
 * Tests the audio player view model over a real MediaAudioPlayer whose media comes from
 * Robolectric's ShadowMediaPlayer. Before each test a 4000 ms clip is registered for the test
 * audio URL, and the view model is marked as set. The tests play, pause and seek, recover from a
 * clip that fails to load, and run the slow-replay strategy over the same view model. State
 * changes are awaited by polling playerState through ExerciseTestSupport. tearDown cancels the
 * main scope, clears the audio and then closes the support.
 */
package audioplayer

import android.content.Context
import android.os.Looper
import api.UserApi
import com.belriria.student.model.learning.exercise.Audio
import com.belriria.student.network.ApiClient
import crash.LogCrashReporter
import exercise.ExerciseTestSupport
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import playback.PlaybackState
import usersettings.UserSettingsRepositoryImpl
import vibration.VibrationPattern

@RunWith(RobolectricTestRunner::class)
class AudioPlayerViewModelTest {
    private val support = ExerciseTestSupport()
    /**
     * The clip URL is built on the stub backend's address; the media data itself comes from the
     * info registered with ShadowMediaPlayer.
     */
    private val audio = Audio(support.backend.url() + "audio/good-morning.mp3")
    private val viewModel = AudioPlayerViewModelImpl(LogCrashReporter(), support.userRepository, MediaAudioPlayer(), support.vibrator)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Before
    fun clip() {
        // MediaInfo(4000, 0) gives the clip a 4000 ms duration and a preparation delay of 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.url), ShadowMediaPlayer.MediaInfo(4000, 0))
        viewModel.markAudioPlayerSet()
    }

    @After
    fun tearDown() {
        scope.cancel()
        viewModel.clearAudio()
        support.close()
    }

    private fun awaitState(state: PlaybackState) = support.awaitUntil(state.name) { viewModel.playerState.value.playbackState == state }

    @Test
    fun playPauseAndSeek() {
        viewModel.loadAudio(audio, true)
        awaitState(PlaybackState.PLAYING)
        assertEquals(4000, viewModel.playerState.value.duration)
        viewModel.togglePlayPause()
        awaitState(PlaybackState.PAUSED)

        // While user input is in progress, the seek value is only held; ending the input applies
        // it, and 500 lands at position 2000, half of the 4000 ms clip.
        viewModel.setUserInputInProgress(true)
        viewModel.setUserSeekProgress(500)
        viewModel.setUserInputInProgress(false)
        support.awaitUntil("seek") { viewModel.playerState.value.position == 2000 }
        // The seek leaves the player paused; only the toggle after it resumes playback.
        assertEquals(PlaybackState.PAUSED, viewModel.playerState.value.playbackState)
        viewModel.togglePlayPause()
        awaitState(PlaybackState.PLAYING)
        // The two togglePlayPause calls gave one CLICK each, and the autoplaying load added none.
        assertEquals(listOf(VibrationPattern.CLICK, VibrationPattern.CLICK), support.vibrations)
    }

    @Test
    fun aMissingClipLeavesThePlayerIdleAndTheNextClipStillPlays() {
        val missing = Audio(support.backend.url() + "audio/missing.mp3")
        // addException makes loading this data source throw the IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing.url), java.io.IOException("404"))
        viewModel.loadAudio(missing, true)
        // The failed clip stays as the current audio in the IDLE state; the load below must still
        // reach PLAYING.
        support.awaitUntil("missing clip") { viewModel.playerState.value.audio == missing && viewModel.playerState.value.playbackState == PlaybackState.IDLE }
        viewModel.loadAudio(audio, true)
        awaitState(PlaybackState.PLAYING)
    }

    @Test
    fun aFinishedClipReplaysSlowlyThenNormallyWithSlowReplayOn() {
        // A settings repository backed by shared preferences and a user API on the stub backend;
        // the strategy reads the slow-replay setting from it.
        val settings = UserSettingsRepositoryImpl(
            RuntimeEnvironment.getApplication().getSharedPreferences("user-settings", Context.MODE_PRIVATE),
            UserApi(ApiClient(support.backend.url(), { null })),
        )
        val strategy = SlowAudioPlaybackStrategyImpl(settings)
        // start ties the strategy to the view model in the test scope; the wait below confirms
        // that the setting reached isSlowPlaybackEnabled.
        strategy.start(scope, viewModel)
        support.awaitUntil("setting") { viewModel.isSlowPlaybackEnabled.value }
        viewModel.setAudioItem(audio)

        strategy.onAudioPlaybackButtonClicked(audio)
        awaitState(PlaybackState.PLAYING)
        // The first click plays at normal speed.
        assertEquals(PlaybackSpeed.NORMAL, viewModel.playerState.value.audio!!.playbackSpeed)

        for (speed in listOf(PlaybackSpeed.SLOW, PlaybackSpeed.NORMAL)) {
            // Ten seconds of looper time outlast the 4000 ms clip, after which the player rests
            // PAUSED at position 0; the following clicks replay it first at SLOW, then at NORMAL.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            support.awaitUntil("finished") { viewModel.playerState.value.let { it.playbackState == PlaybackState.PAUSED && it.position == 0 } }
            strategy.onAudioPlaybackButtonClicked(audio)
            support.awaitUntil("replay at $speed") {
                viewModel.playerState.value.let { it.playbackState == PlaybackState.PLAYING && it.audio!!.playbackSpeed == speed }
            }
        }
    }
}
