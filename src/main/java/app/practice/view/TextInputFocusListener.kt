package app.practice.view

import android.view.View
import com.belriria.student.feature.user_input.SelectionAwareEditText

/** A focused answer field hands its cursor position to the input bar, as a tap in it does. */
class TextInputFocusListener(
    private val viewModel: SearchLessonsView?,
    private val view: SelectionAwareEditText,
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) viewModel?.onSelectionChanged(view.selectionStart)
    }
}
