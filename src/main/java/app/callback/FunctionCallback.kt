package app.callback

/** A click callback of an included view that hands the click to its binding (the source id is not passed on). */
class FunctionCallback(private val listener: Listener, private val sourceId: Int) : () -> Unit {
    interface Listener {
        fun onContinueClick()
    }

    override fun invoke() {
        listener.onContinueClick()
    }
}
