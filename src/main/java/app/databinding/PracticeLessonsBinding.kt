/*
 * Stands in for generated code: the binding of layout practice_lessons, the lesson list of a practice
 * page.
 */
package app.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.belriria.student.R
import practice.lessons.PracticeLessonsViewModel

class PracticeLessonsBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    val lessonsRecyclerView: RecyclerView = root.findViewById<RecyclerView>(R.id.lessons_recycler)!!
    var viewModel: PracticeLessonsViewModel? = null
}
