package text

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

/** HTML text with links that the screen handles itself. */
object TextViewHtmlUtils {
    /** Shows [html] with its links in [linkColor]; a tap on a link passes its URL to [onLinkClicked]. */
    @JvmStatic
    fun setHtmlText(view: TextView, html: String, @ColorRes linkColor: Int, onLinkClicked: (String) -> Unit) {
        val text = SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY))
        for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            text.removeSpan(span)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onLinkClicked(span.url)
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        view.text = text
        view.setLinkTextColor(ContextCompat.getColor(view.context, linkColor))
        view.movementMethod = LinkMovementMethod.getInstance()
    }
}
