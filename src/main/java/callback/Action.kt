package callback

/** An action (a `() -> Unit`, a loading button's click) that hands its call to a binding. */
class Action(private val listener: Listener, private val sourceId: Int) : () -> Unit {
    interface Listener {
        fun onRefresh()
    }

    override fun invoke() {
        listener.onRefresh()
    }
}
