/*
 * Stands in for generated code: the binding of layout image_layout, an image with the shimmer shown while
 * it loads: the header that a statistics card includes, a memory card's picture.
 */
package app.databinding

import android.view.View
import android.widget.ImageView
import androidx.databinding.DataBindingComponent
import com.belriria.student.R
import com.facebook.shimmer.ShimmerFrameLayout

class ImageLayoutBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    @JvmField val shimmerLayout: ShimmerFrameLayout = root.findViewById<ShimmerFrameLayout>(R.id.image_shimmer)!!
    @JvmField val image: ImageView = root.findViewById<ImageView>(R.id.image)!!
}
