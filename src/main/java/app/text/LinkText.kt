package app.text

import android.content.Context
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.widget.TextView
import text.routeLinksTo

/** Shows [text] with its links (web addresses) tappable: a tap gives [onLinkClicked] the link instead of opening it. */
fun TextView.linkCustomPlugin(text: String, context: Context, onLinkClicked: (String) -> Unit) {
    val spannable = SpannableString(text)
    if (!Linkify.addLinks(spannable, Linkify.WEB_URLS)) {
        this.text = text
        return
    }
    spannable.routeLinksTo(onLinkClicked)
    this.text = spannable
    movementMethod = LinkMovementMethod.getInstance()
}
