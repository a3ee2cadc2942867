/*
 * Holds the assignments tab's navigation arguments and moves them into and out of a Bundle under
 * the keys groupId, groupName and assignmentCodeExam. toBundle and fromBundle must keep the same
 * keys.
 */
package assignments

import android.os.Bundle
import androidx.navigation.NavArgs

/** A class's tab of assignments: the class ([groupId], [groupName]) and whether the tab shows exams. */
data class AssignmentsFragmentArgs(
    val groupId: String,
    val groupName: String,
    val assignmentCodeExam: Boolean,
) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putString("groupId", groupId)
        putString("groupName", groupName)
        putBoolean("assignmentCodeExam", assignmentCodeExam)
    }

    /**
     * Only groupId is required: without it, requireNotNull throws IllegalArgumentException with
     * that message. A missing groupName becomes "" and a missing assignmentCodeExam reads as
     * false.
     */
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AssignmentsFragmentArgs = AssignmentsFragmentArgs(
            requireNotNull(bundle.getString("groupId")) { "Argument \"groupId\" is missing" },
            bundle.getString("groupName").orEmpty(),
            bundle.getBoolean("assignmentCodeExam"),
        )
    }
}
