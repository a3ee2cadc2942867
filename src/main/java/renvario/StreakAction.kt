package renvario

/** What the drop-down notification banner does next. */
sealed class StreakAction {
    data object Show : StreakAction()
    data object Hide : StreakAction()
}
