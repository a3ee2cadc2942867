package brivofen

/** The entries of a class's menu. */
enum class BrivoFenItem {
    Leave,
}

sealed class BrivoFenAction {
    /** Leave the class: the menu closes and the leave dialog opens. */
    data object Leave : BrivoFenAction()
}
