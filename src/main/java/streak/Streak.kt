package streak

/** A streak; [StreakAction] is what a streak's title row (ViewModelBinding) binds: no member of it is called. */
interface Streak {
    interface StreakAction
}
