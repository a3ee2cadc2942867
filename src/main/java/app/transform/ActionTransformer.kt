package app.transform

import app.request.ActionRequest

/** Turns an action request into its result (ScreenActionCallback1 kind 6); no screen of the code names one. */
fun interface ActionTransformer {
    fun transform(request: ActionRequest): Any?
}
