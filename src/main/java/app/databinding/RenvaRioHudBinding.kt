/*
 * Stands in for generated code: the binding of layout dropdown_notification_hud, the lesson's drop-down notification bar.
 */
package app.databinding

import android.view.View
import androidx.databinding.DataBindingComponent

class RenvaRioHudBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root)
