package app.actions

import action.ActionChannel

/** A screen told that an action ended (ScreenCallback1 kind 6); no screen of the code names one. */
interface ActionsViewModel {
    val actionEvents: ActionChannel<ActionsEvent>
}

sealed class ActionsEvent {
    data object ActionResult : ActionsEvent()
}
