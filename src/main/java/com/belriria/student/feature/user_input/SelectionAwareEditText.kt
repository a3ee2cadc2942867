package com.belriria.student.feature.user_input

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The answer input's text field, which tells a listener where the cursor moves (start, end). */
class SelectionAwareEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatEditText(context, attrs) {
    private var onSelectionChanged: ((Int, Int) -> Any?)? = null

    fun setOnSelectionChangedListener(listener: ((Int, Int) -> Any?)?) {
        onSelectionChanged = listener
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        onSelectionChanged?.invoke(selStart, selEnd)
    }
}
