/*
 * Stands in for generated code: the binding of layout learn_tabs_shimmer, the loading placeholder of the learn dashboard's tabs.
 */
package app.databinding

import android.view.View
import androidx.databinding.DataBindingComponent

class LearnTabsShimmerBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    /** Whether the screen still loads (the Learn tab sets it; the placeholder only holds it). */
    var loading: Boolean? = null
}
