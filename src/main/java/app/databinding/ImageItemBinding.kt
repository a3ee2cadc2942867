/*
 * Stands in for generated code: the binding of layout item_chatbot_image, a picture the bot sends
 * (ChatItemBinder binds it).
 */
package app.databinding

import android.view.View
import android.widget.ImageView
import androidx.databinding.DataBindingComponent
import com.belriria.student.R

class ImageItemBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    @JvmField val avatar: ImageView = root.findViewById<ImageView>(R.id.avatar)!!
    @JvmField val imageWithShimmer = ImageWithShimmerBinding(bindingComponent, root.findViewById<View>(R.id.image_with_shimmer)!!)
}
