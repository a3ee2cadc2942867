package link

/** A link inside a text: the words [urlPostfix] of the text are clickable and call [onLinkClicked]. */
data class TermsLink(val urlPostfix: String, val onLinkClicked: () -> Unit)
