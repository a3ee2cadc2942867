package spans

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.TextView

/** Text styling for bound texts. */
object TextSpans {
    /** Shows [fullText] in [view] with the first occurrence of [spanText] in bold; no occurrence, no span. */
    @JvmStatic
    fun applySpan(view: TextView, fullText: String, spanText: String) {
        val start = fullText.indexOf(spanText)
        if (start < 0) {
            view.text = fullText
            return
        }
        view.text = SpannableString(fullText).apply {
            setSpan(StyleSpan(Typeface.BOLD), start, start + spanText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
