package app.streak

/** The side of a streak week that a day mask covers. */
enum class WeekDirection {
    PREVIOUS_WEEK,
    NEXT_WEEK
}
