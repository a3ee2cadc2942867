package base

import kotlinx.coroutines.flow.Flow

/** What every screen's view model offers its view: the errors to show, each with its retry. */
interface BaseView {
    val errors: Flow<ErrorEvent>

    /** The error dialog's Cancel: nothing more by default; a screen that can't go on after its error leaves. */
    fun clearErrors() {}
}

/** An error for the view to show; retry is null when the action can't be repeated. */
data class ErrorEvent(val error: Throwable, val retry: (() -> Unit)?)
