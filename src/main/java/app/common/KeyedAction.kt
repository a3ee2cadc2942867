package app.common

/** An action that runs with a key; [execute] runs it with the key it was handed with. */
fun interface KeyedAction {
    fun run(key: String): Any?

    companion object {
        fun execute(action: KeyedAction, key: String): Any? = action.run(key)
    }
}
