package app.summary

/** What the lesson result summary offers to tap: its primary button (continue, or on to the user's progress). */
enum class SummaryItem {
    PRIMARY_BUTTON,
}
