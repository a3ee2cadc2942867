package mvi

import action.ActionChannel

/** A view model that sends one-off actions to its view. */
interface MviViewModel<A> {
    val actions: ActionChannel<A>
}
