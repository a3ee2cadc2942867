/*
 * Robolectric tests call YouTubePlayerViewModel's methods in a fixed order and read
 * youTubePlayerState after each call. The view model shares the user repository of an
 * ExerciseTestSupport, which tearDown closes.
 */
package youtube

import com.belriria.student.feature.dashboard.learning.exercise.fill_the_gap.model.YouTubeVideo
import crash.LogCrashReporter
import exercise.ExerciseTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import playback.PlaybackRate
import youtube.player.PlayerState
import youtube.player.YouTubePlayerViewModel

@RunWith(RobolectricTestRunner::class)
class YouTubePlayerViewModelTest {
    private val support = ExerciseTestSupport()
    private val viewModel = YouTubePlayerViewModel(LogCrashReporter(), support.userRepository)

    @After
    fun tearDown() = support.close()

    @Test
    fun clipPlaysAtItsSpeedAndIsCuedAgainAtItsEnd() {
        // The time updates at 11.9 and 12.1 fall on either side of the point where the view model
        // cues this clip again, and startSlowPlayback sets the state's rate to 0.75.
        viewModel.setVideo(YouTubeVideo("clip", 2f, 12.8f))
        viewModel.onVideoLoaded()
        assertEquals(PlayerState.CueVideo, viewModel.youTubePlayerState.value)
        viewModel.startSlowPlayback()
        assertEquals(PlaybackRate.RATE_0_75, viewModel.youTubePlayerState.value!!.playbackRate)
        viewModel.play()
        viewModel.onTimeUpdate(11.9f)
        assertEquals(PlayerState.Playing, viewModel.youTubePlayerState.value)
        viewModel.onTimeUpdate(12.1f)
        assertEquals(PlayerState.CueVideo, viewModel.youTubePlayerState.value)
    }

    @Test
    fun pauseWhenPlayingLeavesAClipThatHasntStarted() {
        // With no video loaded, pauseWhenPlaying leaves the state null, while pause followed by a
        // load gives Paused instead of CueVideo.
        viewModel.pauseWhenPlaying()
        assertNull(viewModel.youTubePlayerState.value)
        viewModel.pause()
        viewModel.onVideoLoaded()
        assertEquals(PlayerState.Paused, viewModel.youTubePlayerState.value)
    }
}
