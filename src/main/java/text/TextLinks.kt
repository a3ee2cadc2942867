/*
 * Makes parts of a text clickable: each TermsLink's urlPostfix is looked up in the text, and a
 * span that calls that link's handler is set over it.
 */
package text

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import link.TermsLink

/** Shows [text] in [view] with each link's words made clickable. */
object TextLinks {
    fun bind(view: TextView, text: String, links: List<TermsLink>) {
        val spannable = SpannableString(text)
        for (link in links) {
            // Only the first occurrence is linked, and a link whose words are absent is skipped.
            val start = text.indexOf(link.urlPostfix).takeIf { it >= 0 } ?: continue
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = link.onLinkClicked()
            }, start, start + link.urlPostfix.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        view.text = spannable
        view.movementMethod = LinkMovementMethod.getInstance()
    }
}
