/*
 * Stands in for generated code: the binding of layout fragment_assignments, a classroom's assignment list.
 */
package databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import app.databinding.HolderBinding
import com.belriria.student.R
import feature.classroom.assignments.AssignmentsViewModel

class FragmentAssignmentsBinding(bindingComponent: DataBindingComponent?, root: View) :
    HolderBinding(bindingComponent, root) {
    val recyclerView: RecyclerView = root.findViewById<RecyclerView>(R.id.assignments_list)!!
    var viewModel: AssignmentsViewModel? = null
}
