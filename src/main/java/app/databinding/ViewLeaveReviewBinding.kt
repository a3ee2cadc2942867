/*
 * Stands in for generated code: the binding of layout view_leave_review, the result summary's "leave a review"
 * button (included by fragment_lesson_result_summary).
 */
package app.databinding

import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingComponent
import app.theme.ButtonColor
import com.belriria.student.R

class ViewLeaveReviewBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    private val button = root.requireViewById<Button>(R.id.leave_review_button)

    fun setButtonColor(color: ButtonColor) {
        button.setTextColor(ContextCompat.getColor(button.context, color.textColor))
    }

    fun setOnButtonClick(onClick: () -> Unit) {
        button.setOnClickListener { onClick() }
    }

    fun setButtonText(text: String) {
        button.text = text
    }
}
