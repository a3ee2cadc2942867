/*
 * Stands in for generated code: the base binding of layout shimmer_size (ShimmerSizeBinding), a row of the
 * chat's loading shimmer, sized by its sizeState.
 */
package app.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import app.chatbot.callbacks.ChatbotListItem

abstract class BaseShimmerSizeBinding(localFieldCount: Int, root: View, bindingComponent: DataBindingComponent?) :
    ViewDataBinding(bindingComponent, root, localFieldCount) {
    protected var sizeState: ChatbotListItem.Shimmer? = null
}
