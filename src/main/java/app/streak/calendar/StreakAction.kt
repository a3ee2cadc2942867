package app.streak.calendar

sealed class StreakAction {
    /** Leave the calendar, back to where the streak's reward is shown. */
    data object Calendar : StreakAction()
}
