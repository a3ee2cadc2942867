/*
 * Stands in for generated code: the binding of layout item_chatbot_typing, the bot typing (ChatItemBinder
 * binds it).
 */
package app.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import com.airbnb.lottie.LottieAnimationView
import com.belriria.student.R

class LottieItemBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    @JvmField val lottieImg: LottieAnimationView = root.findViewById<LottieAnimationView>(R.id.lottie_img)!!
}
