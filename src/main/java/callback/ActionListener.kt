package callback

/** An action (a `() -> Unit`) that hands its call to a binding with the id of its source. */
class ActionListener(private val handler: ActionHandler, private val sourceId: Int) : () -> Unit {
    interface ActionHandler {
        fun submit()
    }

    override fun invoke() {
        handler.submit()
    }
}
