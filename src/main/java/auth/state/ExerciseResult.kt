package auth.state

/**
 * The state of an exercise's evaluation: [Loading] while the answer is sent, [Success] once the
 * backend answered ([DraggableTextState] is the evaluated answer), [LinkableTextState] when the
 * request failed, so the answer may be changed and sent again.
 */
sealed class ExerciseResult<out T> {
    abstract val value: T?
    open val data: T? get() = value

    class Loading<out T>(val progress: Int = 0) : ExerciseResult<T>() {
        override val value: T? get() = null
    }

    open class Success<out T>(override val value: T) : ExerciseResult<T>() {
        override val data: T get() = value
    }

    class DraggableTextState<out T>(value: T) : Success<T>(value)

    class LinkableTextState<out T>(val error: Throwable) : ExerciseResult<T>() {
        override val value: T? get() = null
    }
}
