package feature.classroom.assignments

import com.belriria.student.model.billing.sales.SalesMode

sealed class AssignmentsAction {
    data object ShowLoadingOverlayAction : AssignmentsAction()
    data object ReloadAction : AssignmentsAction()
    data class OpenLesson(val lessonId: Long, val assignmentId: String, val languageCode: String) : AssignmentsAction()

    /** A locked lesson: the sales screen for a free user. */
    data class ShowSales(val salesMode: SalesMode) : AssignmentsAction()
}
