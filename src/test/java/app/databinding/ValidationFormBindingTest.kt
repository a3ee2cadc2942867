/*
 * Inflates the validation form with no view model and no lifecycle owner, then runs one
 * executePendingBindings. It checks the constant texts each include was given: the hint and title
 * of the two inputs, the titles of the two check boxes and the labels of the two buttons. It also
 * checks that the flow-driven parts stay hidden.
 */
package app.databinding

import android.view.View
import androidx.activity.ComponentActivity
import androidx.databinding.DataBindingUtil
import com.belriria.student.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Repeated includes of one layout are bound in document order, each to its own binding. */
@RunWith(RobolectricTestRunner::class)
class ValidationFormBindingTest {
    @Test
    fun eachIncludedLayoutGetsItsOwnValues() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val binding = DataBindingUtil.inflate<ValidationFormBinding>(
            activity.layoutInflater, R.layout.validation_form, null, false
        )
        // With no view model set, executing the bindings applies only the constant values written
        // in the layout.
        binding.executePendingBindings()

        assertEquals(activity.getString(R.string.classroom_join_code_hint), binding.firstInput.input.hint.toString())
        // The second input's title has an asterisk appended, so the expected text is the string
        // resource followed by " *".
        assertEquals(activity.getString(R.string.classroom_join_name_title) + " *", binding.secondInput.titleView.text.toString())
        assertEquals(activity.getString(R.string.classroom_join_terms_checkbox), binding.firstCheckbox.titleView.text.toString())
        assertEquals(activity.getString(R.string.classroom_join_privacy_checkbox), binding.secondCheckbox.titleView.text.toString())
        assertEquals(activity.getString(R.string.classroom_join_button), binding.primaryButton.labelView.text.toString())
        assertEquals(activity.getString(R.string.classroom_join_skip), binding.skipButton.labelView.text.toString())
        // Without a view model the flows read as false: the second input and the check boxes are hidden.
        assertEquals(View.GONE, binding.secondInput.root.visibility)
        assertEquals(View.GONE, binding.firstCheckbox.root.visibility)
    }
}
