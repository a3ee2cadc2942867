/*
 * Inflates the two loading-button layouts against a small fake ButtonViewModel and checks the
 * views they bind. The label layout shows the model's two flows, follows their changes and
 * forwards clicks to the model. The loading layout shows a spinner, hides its label and is not
 * clickable. Only the first test sets the activity as lifecycle owner, so flow updates reach its
 * views once the main looper is idled.
 */
package app.databinding

import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import androidx.databinding.DataBindingUtil
import button.ButtonViewModel
import com.belriria.student.R
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The bindings of the loading button, created by the real DataBindingUtil through the app's mapper. */
@RunWith(RobolectricTestRunner::class)
class LoadingButtonBindingTest {
    /**
     * Built as a field initializer, so JUnit's new instance per test gives each test a fresh
     * activity.
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    /**
     * A fake that starts with fixed texts and counts primary clicks for the assertions.
     */
    private class Model : ButtonViewModel {
        override val label = MutableStateFlow("Ready?")
        override val buttonText = MutableStateFlow("Start")
        var clicks = 0
        override fun onPrimaryButtonClicked() {
            clicks++
        }
    }

    /**
     * Advances the main looper by 100 ms, so collectors posted by the binding can push new flow
     * values into the views.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Test
    fun includedButtonShowsTheFlowsValuesAndFollowsThem() {
        val binding = DataBindingUtil.inflate<LoadingButtonBindingImpl>(
            activity.layoutInflater, R.layout.loading_button_label, null, false
        )
        activity.setContentView(binding.root)
        // The lifecycle owner lets the binding observe the StateFlows; here it is set before the
        // view model.
        binding.lifecycleOwner = activity
        val model = Model()
        binding.setViewModel(model)
        // executePendingBindings applies the first values immediately instead of waiting for the
        // next frame.
        binding.executePendingBindings()

        // The included button is cast to StyledButtonBinding to reach its label and spinner views.
        val button = binding.loadingButtonBinding as StyledButtonBinding
        assertEquals("Ready?", binding.labelText.text.toString())
        assertEquals("Start", button.labelView.text.toString())
        assertEquals(View.GONE, button.spinnerView.visibility)

        model.buttonText.value = "Go"
        model.label.value = "Set"
        idle()
        assertEquals("Go", button.labelView.text.toString())
        assertEquals("Set", binding.labelText.text.toString())

        // A click on the included button's root calls the model's onPrimaryButtonClicked once.
        button.root.performClick()
        assertEquals(1, model.clicks)
    }

    @Test
    fun loadingButtonTakesNoTaps() {
        val binding = DataBindingUtil.inflate<ButtonLoadingBinding>(
            activity.layoutInflater, R.layout.button_loading, null, false
        )
        activity.setContentView(binding.root)
        val model = Model()
        binding.setViewModel(model)
        binding.executePendingBindings()

        // No lifecycle owner is set here, so only the values applied by executePendingBindings are
        // checked.
        val button = binding.loadingButton as StyledButtonBinding
        assertEquals(View.VISIBLE, button.spinnerView.visibility)
        assertEquals(View.INVISIBLE, button.labelView.visibility)
        assertFalse(button.root.isClickable)
    }
}
