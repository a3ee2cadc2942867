/*
 * Stands in for generated code: the binding of layout lesson_menu, the lesson menu sheet's list.
 */
package databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import app.databinding.HolderBinding
import com.belriria.student.R

class LessonMenuBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    val recyclerView: RecyclerView = root.findViewById<RecyclerView>(R.id.lesson_menu_list)!!
}
