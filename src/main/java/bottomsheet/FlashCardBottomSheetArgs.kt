package bottomsheet

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.navigation.NavArgs
import com.belriria.student.model.learning.expression.Expression

/**
 * The flash card sheet's args: the expression, and the flag the expression list's action sends as
 * "showFavouriteButton" (ExpressionListToFlashCardAction, expression_list_graph), read here as isFavourite.
 */
data class FlashCardBottomSheetArgs(val expression: Expression, val isFavourite: Boolean = false) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FlashCardBottomSheetArgs {
            bundle.classLoader = FlashCardBottomSheetArgs::class.java.classLoader
            val expression = BundleCompat.getParcelable(bundle, "expression", Expression::class.java)
                ?: throw IllegalArgumentException("Required argument \"expression\" is missing and does not have an android:defaultValue")
            return FlashCardBottomSheetArgs(expression, bundle.getBoolean("showFavouriteButton", false))
        }
    }
}
