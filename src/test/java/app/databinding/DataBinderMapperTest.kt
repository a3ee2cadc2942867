/*
 * Inflates each listed layout through DataBindingUtil, using a FrameLayout of a fully set-up
 * activity as the parent. For each one it checks that the returned binding is the same object
 * DataBindingUtil finds again from the binding's root view. A layout the mapper cannot bind would
 * make inflate return no binding, and the access to its root would then throw.
 */
package app.databinding

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.belriria.student.R
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Each mapped layout inflates through DataBindingUtil into its binding, with every view and included
 * layout the binding's constructor casts found by its tag or id.
 */
@RunWith(RobolectricTestRunner::class)
class DataBinderMapperTest {
    @Test
    fun everyMappedLayoutInflatesIntoItsBinding() {
        // A FragmentActivity, driven through its lifecycle by setup, supplies the layout inflater
        // for every layout.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Passed as the parent only so that layout params resolve; attachToParent is false, so the
        // frame never collects children across iterations.
        val parent = FrameLayout(activity)
        val layouts = listOf(
            R.layout.loading_button, R.layout.button_loading, R.layout.loading_button_label, R.layout.titled_checkbox,
            R.layout.validation_input, R.layout.validation_form, R.layout.drag_handle, R.layout.course_selection,
            R.layout.timer_view, R.layout.practice_lessons, R.layout.lesson_menu, R.layout.flash_card_bottom_sheet,
            R.layout.exercise_icon_text, R.layout.dropdown_notification_hud, R.layout.hud_shimmer,
            R.layout.learn_tabs_shimmer, R.layout.image_with_shimmer, R.layout.lesson_card,
            R.layout.item_streak_day_mask, R.layout.streak_week, R.layout.debug_lessons,
            R.layout.fragment_assignments, R.layout.flash_card, R.layout.item_chatbot_help,
            R.layout.item_chatbot_help_alt, R.layout.chatbot_expression, R.layout.third_party_login,
            R.layout.terms_and_conditions, R.layout.dialog_buttons, R.layout.validation_dialog, R.layout.choice_dialog,
            R.layout.classroom_detail, R.layout.exercise_image_descriptor, R.layout.item_table_cell,
            R.layout.exercise_match_the_pairs,
        )
        for (layout in layouts) {
            val binding = DataBindingUtil.inflate<ViewDataBinding>(activity.layoutInflater, layout, parent, false)
            // assertSame checks identity: getBinding on the root must return the very object that
            // inflate created.
            assertSame(binding, DataBindingUtil.getBinding<ViewDataBinding>(binding.root))
        }
    }
}
