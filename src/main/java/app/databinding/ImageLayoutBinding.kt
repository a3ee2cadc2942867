/*
 * Stands in for generated code: the binding of the image header that a statistics card includes.
 */
package app.databinding

import android.view.View
import androidx.databinding.DataBindingComponent

class ImageLayoutBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root)
