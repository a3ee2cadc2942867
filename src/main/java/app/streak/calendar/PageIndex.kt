package app.streak.calendar

/** The calendar page shown ([index] pages back from the current one) and the number of retries of its fetch. */
data class PageIndex(val index: Int, val retry: Int)
