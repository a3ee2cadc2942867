/*
 * Stands in for generated code: the binding of layout hud_shimmer, the loading placeholder of the learn dashboard's header.
 */
package app.databinding

import android.view.View
import androidx.databinding.DataBindingComponent

class HudShimmerBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    /** Whether the screen still loads (the Learn tab sets it; the placeholder only holds it). */
    var loading: Boolean? = null
}
