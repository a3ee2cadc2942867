package app.assignment

/** What a class's row tags about its assignments: how many of them wait for the user. */
data class Assignment(val pendingCount: Int)
