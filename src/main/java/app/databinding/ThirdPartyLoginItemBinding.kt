/*
 * Stands in for generated code: the binding of a third-party login sheet's provider row (item_third_party_login,
 * ViewHolderFactory kind 7): its button, whose click handler is the binding's variable.
 */
package app.databinding

import android.view.View
import androidx.databinding.DataBindingComponent

class ThirdPartyLoginItemBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    val providerButton = ProviderButton(root)

    class ProviderButton(private val view: View) {
        var clickHandler: (() -> Unit)? = null
            set(value) {
                field = value
                view.setOnClickListener { value?.invoke() }
            }
    }
}
