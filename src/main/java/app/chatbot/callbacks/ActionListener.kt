package app.chatbot.callbacks

/** The answer field's send action, handed to its binding. */
class ActionListener(private val listener: Listener, @Suppress("unused") private val sourceId: Int) : () -> Unit {
    interface Listener {
        fun onSendClicked()
    }

    override fun invoke() {
        listener.onSendClicked()
    }
}
