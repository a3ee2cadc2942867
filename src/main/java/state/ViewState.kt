package state

/** What a screen's content area shows while it has no items of its own: loading, or nothing to show. */
sealed class ViewState {
    data object Loading : ViewState()
    data object Empty : ViewState()
}
