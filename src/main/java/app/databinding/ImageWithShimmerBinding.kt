/*
 * Stands in for generated code: the binding of layout image_with_shimmer, an image with the shimmer shown
 * while it loads.
 */
package app.databinding

import android.view.View
import android.widget.ImageView
import androidx.databinding.DataBindingComponent
import com.belriria.student.R
import com.facebook.shimmer.ShimmerFrameLayout

class ImageWithShimmerBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    val shimmer: ShimmerFrameLayout = root.findViewById<ShimmerFrameLayout>(R.id.image_shimmer)!!
    val image: ImageView = root.findViewById<ImageView>(R.id.image)!!
}
