package actions

/** What a button of a message does: a [Callback] runs its function. */
sealed class Action {
    class Callback(val callback: Function0<Any?>) : Action()
}
