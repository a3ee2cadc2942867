package bindingadapters

import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.widget.ConstraintLayout

/** Adapters of the exercise bindings' view groups. */
object BindingAdapters {
    /** While [loading] (recording), the views of [layer] are dimmed. */
    @JvmStatic
    fun setLoading(layer: Layer, loading: Boolean) {
        val parent = layer.parent as? ConstraintLayout ?: return
        layer.referencedIds.forEach { id ->
            parent.getViewById(id)?.alpha = if (loading) 0.5f else 1f
        }
    }
}
