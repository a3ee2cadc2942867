/*
 * Stands in for generated code: the binding of a memory card with its picture (ChatItemBinder's kind 1
 * binds it): the card's image layout.
 */
package app.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import com.belriria.student.R

class MemoryItemBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    @JvmField val imageLayout = ImageLayoutBinding(bindingComponent, root.findViewById<View>(R.id.image_layout)!!)
}
