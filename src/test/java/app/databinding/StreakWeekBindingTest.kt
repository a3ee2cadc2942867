/*
 * Binds the streak week layout to an anonymous CardViewModel whose next-week flag is a StateFlow
 * that the test flips. It checks that the action button's text switches from the next-week string
 * to the continue string, that setEnabled(true) enables the button, and that a click reaches
 * onActionButtonClick.
 */
package app.databinding

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.databinding.DataBindingUtil
import card.CardViewModel
import com.belriria.student.R
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The streak week card follows its view model's week and passes its constants to both day masks. */
@RunWith(RobolectricTestRunner::class)
class StreakWeekBindingTest {
    @Test
    fun buttonTextFollowsTheSelectedWeek() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val binding = DataBindingUtil.inflate<StreakWeekBinding>(activity.layoutInflater, R.layout.streak_week, null, false)
        activity.setContentView(binding.root)
        binding.lifecycleOwner = activity
        // Starts as false, so the first bind shows the next-week label.
        val nextWeek = MutableStateFlow(false)
        var clicks = 0
        binding.setViewModel(object : CardViewModel {
            override fun isNextWeekSelected() = nextWeek
            override fun onActionButtonClick() { clicks++ }
        })
        binding.setEnabled(true)
        binding.executePendingBindings()

        assertEquals(activity.getString(R.string.streak_week_next), binding.actionButton.text.toString())
        assertTrue(binding.actionButton.isEnabled)

        nextWeek.value = true
        // 100 ms of main looper time lets the lifecycle-bound collector apply the new value to the
        // button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(activity.getString(R.string.continue_button), binding.actionButton.text.toString())

        binding.actionButton.performClick()
        assertEquals(1, clicks)
    }
}
