/*
 * Maps a button style to one of five label colours and lays that colour as a filter over every
 * layer of a Lottie spinner, so the spinner matches its button's text.
 */
package app.bindingadapters

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.core.content.ContextCompat
import auth.state.ButtonStyle
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.belriria.student.R

/** Adapters that follow a [ButtonStyle]. */
object StyledViewBindingAdapters {
    /** Tints the spinner in the label colour of [style]; no style leaves it as drawn. */
    @JvmStatic
    fun setStyle(view: LottieAnimationView, style: ButtonStyle?) {
        // A null style returns before any colour is chosen, so a tint set by an earlier call stays
        // in place.
        val colorId = when (style ?: return) {
            ButtonStyle.PRIMARY -> R.color.button_text_primary
            ButtonStyle.SECONDARY -> R.color.button_text_secondary
            ButtonStyle.TERTIARY -> R.color.button_text_tertiary
            ButtonStyle.QUATERNARY -> R.color.button_text_quaternary
            ButtonStyle.GREY -> R.color.button_text_grey
        }
        // SRC_ATOP paints the colour only where the animation already has pixels, which keeps its
        // shape and transparency; the "**" key path matches every layer, so the whole spinner
        // takes the colour.
        val filter = PorterDuffColorFilter(ContextCompat.getColor(view.context, colorId), PorterDuff.Mode.SRC_ATOP)
        view.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER, LottieValueCallback(filter))
    }
}
