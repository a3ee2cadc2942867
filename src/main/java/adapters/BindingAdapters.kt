package adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.adapters.TextViewBindingAdapter

/** View adapters of the dialog, chat and flash card bindings. */
object BindingAdapters {
    /** Shown when [visible], otherwise gone. */
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shown while [value] is there, otherwise gone. */
    @JvmStatic
    fun setVisibleIfNotNull(view: View, value: Any?) = setVisible(view, value != null)

    @JvmStatic
    fun setVisibleOrGone(view: View, visible: Boolean) = setVisible(view, visible)

    @JvmStatic
    fun bindVisibility(view: View, visible: Boolean) = setVisible(view, visible)

    @JvmStatic
    fun bindText(view: TextView, text: String?) {
        TextViewBindingAdapter.setText(view, text)
    }

    @JvmStatic
    fun bindContentDescription(view: TextView, description: String?) {
        view.contentDescription = description
    }

    /** Shows the drawable [resId]; no id leaves the image empty. */
    @JvmStatic
    fun bindImageRes(view: ImageView, resId: Int?) {
        if (resId == null || resId == 0) view.setImageDrawable(null) else view.setImageResource(resId)
    }
}
