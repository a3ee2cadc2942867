/*
 * Stands in for generated code: the base binding of layout item_milestone (a streak milestone's label; its
 * binding is StatusBannerBinding).
 */
package app.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import streakui.StatusItem

abstract class MilestoneItemBinding(localFieldCount: Int, root: View, bindingComponent: DataBindingComponent?) :
    ViewDataBinding(bindingComponent, root, localFieldCount) {
    @JvmField protected var status: StatusItem? = null

    abstract fun setStatus(status: StatusItem?)
}
