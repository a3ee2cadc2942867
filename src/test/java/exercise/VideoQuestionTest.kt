package exercise

import android.widget.ImageButton
import androidx.core.os.bundleOf
import androidx.core.view.descendants
import androidx.fragment.app.FragmentActivity
import app.elviren.ElviRenFragment
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.exercise.common.BaseExerciseFragment
import android.webkit.WebView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import modules.NetworkModule
import modules.StorageModule
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import youtube.player.PlayerState

/** B19: the video question's clip in the YouTube player, whose page (its script is the device's part here) a test plays. */
@RunWith(RobolectricTestRunner::class)
class VideoQuestionTest {
    private val support = ExerciseTestSupport()

    @After
    fun tearDown() = support.close()

    @Test
    fun theClipFollowsItsPlayerAndThePlayerFollowsTheClipsState() {
        RuntimeEnvironment.getApplication().getSharedPreferences(StorageModule.PREFERENCES, 0).edit()
            .putString(NetworkModule.API_BASE_URL, support.backend.url()).commit()
        val fragment = ElviRenFragment().apply { arguments = bundleOf(BaseExerciseFragment.LESSON_ID to 4L, BaseExerciseFragment.EXERCISE_ID to 42L) }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        support.awaitUntil("video") { fragment.viewModel.video.value != null }
        val playerView = fragment.requireView().findViewById<YouTubePlayerView>(R.id.ytPlayerView)!!
        val web = playerView.descendants.filterIsInstance<WebView>().single()
        // What the player's page tells the app, as its script does.
        val page = YouTubePlayerBridge(web as YouTubePlayerBridge.YouTubePlayerBridgeCallbacks)
        fun state() = fragment.viewModel.youTubePlayerState.value

        // Ready: the clip is cued from its start.
        page.sendReady()
        support.awaitUntil("cued") { state() == PlayerState.CueVideo && shadowOf(web).lastLoadedUrl.orEmpty().startsWith("javascript:cueVideo('cafe-scene-01'") }

        // Played and paused in the player: the speed buttons replay it, the slow one slowly.
        page.sendStateChange("PLAYING")
        support.awaitUntil("playing") { state() == PlayerState.Playing }
        page.sendStateChange("PAUSED")
        val slow = (playerView.parent as android.view.ViewGroup).descendants.filterIsInstance<ImageButton>().last()
        support.awaitUntil("speed buttons") { slow.isShown && slow.isEnabled }
        slow.performClick()
        support.awaitUntil("slow replay") { state() == PlayerState.StartPlaybackWithSlowSpeed && shadowOf(web).lastLoadedUrl == "javascript:playVideo()" }

        // At the clip's end time it is cued again.
        page.sendVideoCurrentTime("12.5")
        support.awaitUntil("cued again") { state() == PlayerState.CueVideo && shadowOf(web).lastLoadedUrl.orEmpty().startsWith("javascript:cueVideo") }
    }
}
