/*
 * Stands in for generated code: the base binding of layout item_class_list (a row of the class list).
 */
package app.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.belriria.student.feature.classroom.class_list.ClassListItem
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView

abstract class ClassListItemBaseBinding(
    component: DataBindingComponent?,
    root: View,
    @JvmField val sentenceDrag: AssignmentTagBinding,
    @JvmField val lottie: ShapeableImageView,
    @JvmField val emailInput: MaterialTextView,
    @JvmField val className: MaterialTextView,
) : ViewDataBinding(component, root, 1) {
    @JvmField protected var item: ClassListItem.Entry? = null
}
