package adapters

import android.widget.TextView
import androidx.databinding.InverseBindingListener
import androidx.databinding.adapters.TextViewBindingAdapter

/** Text adapters of the bindings, over the data-binding library's own. */
object TextBindingAdapter {
    /** Sets the text unless it is already shown, so the cursor of an edited field stays put. */
    @JvmStatic
    fun setText(view: TextView, text: String?) {
        TextViewBindingAdapter.setText(view, text)
    }

    /** Calls [listener] after each edit, the way back of a two-way bound text. */
    @JvmStatic
    fun setTextWatcher(view: TextView, listener: InverseBindingListener?) {
        TextViewBindingAdapter.setTextWatcher(view, null, null, null, listener)
    }
}
