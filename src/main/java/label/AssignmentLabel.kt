package label

/** The tags of an assignment's header: its type and its status (with the date it needs). */
sealed class AssignmentLabel {
    data object Mandatory : AssignmentLabel()
    data object Optional : AssignmentLabel()
    data class Pending(val date: String) : AssignmentLabel()
    data class LateSubmitted(val date: String) : AssignmentLabel()
    data object Solved : AssignmentLabel()
    data object Missed : AssignmentLabel()
}
