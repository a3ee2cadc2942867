package status

/** Where the user stands with an assignment, as the backend computes it from results and due date. */
enum class AssignmentStatus {
    PENDING,
    SOLVED,
    LATE_SUBMITTED,
    MISSED,
}
