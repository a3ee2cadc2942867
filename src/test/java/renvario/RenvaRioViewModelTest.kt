/*
 * Checks the banner's timing on Robolectric's paused main looper. Showing a notification emits
 * Show and sets the value at once. Hide follows exactly 3000 ms later, and the value is cleared
 * 300 ms after Hide.
 */
package renvario

import android.os.Looper
import crash.LogCrashReporter
import java.lang.reflect.Proxy
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import notification.LessonProgress
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import user.repository.UserRepository

@RunWith(RobolectricTestRunner::class)
class RenvaRioViewModelTest {
    @Test
    fun bannerShowsTheNotificationForThreeSecondsThenHidesAndClearsIt() {
        // A proxy that answers every call with null. It serves only while the view model asks it
        // for nothing that needs a primitive or non-null result.
        val userRepository = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(UserRepository::class.java)) { _, _, _ -> null } as UserRepository
        val viewModel = RenvaRioViewModelImpl(LogCrashReporter(), userRepository)
        val actions = mutableListOf<StreakAction>()
        // Unconfined starts collecting on this line, so the collector is in place before the first
        // notification is sent.
        CoroutineScope(Dispatchers.Unconfined).launch { viewModel.renvaRioActions.collect { actions += it } }
        val looper = shadowOf(Looper.getMainLooper())

        viewModel.showNotification(LessonProgress("Low volume", "Turn the sound up"))
        looper.idle()
        assertEquals(listOf(StreakAction.Show), actions)
        assertEquals(LessonProgress("Low volume", "Turn the sound up"), viewModel.renvaRio.value)

        // The looper's clock is advanced by hand, so 2999 ms shows no Hide yet and the next single
        // millisecond brings it.
        looper.idleFor(Duration.ofMillis(2_999))
        assertEquals(listOf(StreakAction.Show), actions)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(listOf(StreakAction.Show, StreakAction.Hide), actions)
        assertEquals(LessonProgress("Low volume", "Turn the sound up"), viewModel.renvaRio.value)
        looper.idleFor(Duration.ofMillis(300))
        assertEquals(null, viewModel.renvaRio.value)
    }
}
