package dashboard

import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.belriria.student.R
import com.belriria.student.feature.dashboard.DashboardActivity
import com.belriria.student.feature.dashboard.learn.LearnFragment
import com.belriria.student.feature.onboarding.OnboardingActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import learn.LearnUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import user.UserTestSupport

/** B35, A39: a signed-in user goes from the launcher to the dashboard's Learn tab and sees the level's lessons. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest : UserTestSupport() {

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun signedInUserReachesTheLearnTabFromTheLauncher() {
        runBlocking {
            val signedIn = user.authenticator.loginAsTrial(null, true, true, false, false).first()
            user.userRepository.saveUserSession(signedIn.copy(hasSeenOnboarding = true, currentLevel = 1))
        }
        val launcher = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        await { shadowOf(launcher).peekNextStartedActivity() != null }
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, intent.component?.className)
        assertTrue(launcher.isFinishing)

        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
        val host = dashboard.supportFragmentManager.findFragmentById(R.id.dashboard_nav_host) as NavHostFragment
        assertEquals(R.id.learnFragment, dashboard.navController.currentDestination?.id)
        val learn = host.childFragmentManager.primaryNavigationFragment as LearnFragment
        val lessons = { learn.viewModel.levelContentItems.value.filterIsInstance<LearnUiState.LessonItem>() }
        await { lessons().size == 20 }
        val list = learn.requireView().requireViewById<RecyclerView>(R.id.learnList)
        await { list.adapter!!.itemCount == learn.viewModel.levelContentItems.value.size && list.childCount > 0 }
        val shown = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        assertTrue(shown.toString(), lessons().first().title in shown)
    }
}
