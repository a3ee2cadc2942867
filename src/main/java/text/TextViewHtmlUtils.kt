package text

import android.text.Spannable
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
        text.routeLinksTo(onLinkClicked)
        view.text = text
        view.setLinkTextColor(ContextCompat.getColor(view.context, linkColor))
        view.movementMethod = LinkMovementMethod.getInstance()
    }
}

/** Replaces each link of this text with one whose tap gives [onLinkClicked] its URL instead of opening it. */
fun Spannable.routeLinksTo(onLinkClicked: (String) -> Unit) {
    for (span in getSpans(0, length, URLSpan::class.java)) {
        val start = getSpanStart(span)
        val end = getSpanEnd(span)
        removeSpan(span)
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onLinkClicked(span.url)
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
