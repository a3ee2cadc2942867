package binding

import android.util.TypedValue
import auth.state.ExerciseResult
import com.belriria.student.custom_view.tag_cloud.AnswersView
import android.view.View
import android.widget.TextView
import androidx.databinding.adapters.TextViewBindingAdapter

/** Adapters of the exercise and onboarding bindings. */
object BindingAdapters {
    /** Shown when [visible], otherwise gone. */
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shown while [value] is set, otherwise gone. */
    @JvmStatic
    fun setVisibleIfNotNull(view: View, value: Any?) {
        setVisible(view, value != null)
    }

    /** The answers' area (or a HUD screen's part) is drawn as done (activated) once the answer is evaluated. */
    @JvmStatic
    fun setResult(view: View, result: ExerciseResult<*>?) {
        view.isActivated = result is ExerciseResult.Success
    }

    /** The answers take taps until the exercise's answer is evaluated. */
    @JvmStatic
    fun bindExerciseResult(view: AnswersView, result: ExerciseResult<*>?) {
        view.isEnabled = result !is ExerciseResult.Success
    }

    /** A table cell's text. */
    @JvmStatic
    fun setCellText(view: TextView, text: String?) {
        TextViewBindingAdapter.setText(view, text)
    }

    @JvmStatic
    fun bindText(view: TextView, text: String?) {
        TextViewBindingAdapter.setText(view, text)
    }

    @JvmStatic
    fun setTextValue(view: TextView, text: String?) {
        TextViewBindingAdapter.setText(view, text)
    }

    /** Gives the view the theme's touch feedback drawn over its content. */
    @JvmStatic
    fun applyClickEffect(view: View) {
        val value = TypedValue()
        if (view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            view.foreground = view.context.getDrawable(value.resourceId)
        }
    }
}
