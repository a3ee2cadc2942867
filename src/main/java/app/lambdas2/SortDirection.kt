package app.lambdas2

/** Which way the Learn list's floating arrow points: to a lesson above or below the visible rows. */
enum class SortDirection { UP, DOWN }
