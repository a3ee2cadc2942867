package base

/** Screen-level actions any view model may send its view. */
sealed class BaseAction {
    /** The screen should act as if its window had just become ready (e.g. load again after an error). */
    class WindowReady : BaseAction()
}
