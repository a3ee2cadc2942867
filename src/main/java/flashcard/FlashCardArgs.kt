/*
 * Moves the flash card's arguments into and out of a Bundle under private keys. fromBundle can
 * only read a bundle written by toBundle.
 */
package flashcard

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import com.belriria.student.model.learning.expression.Expression

/** The flash card's args: the expression it opens on, and whether opening the favourites finishes it. */
data class FlashCardArgs(
    val startingExpression: Expression,
    val finishOnOpenFavourites: Boolean = false,
) {
    /**
     * The expression is stored as a Parcelable; bundleOf throws IllegalArgumentException for a
     * value type it cannot store.
     */
    fun toBundle(): Bundle = bundleOf(STARTING_EXPRESSION to startingExpression, FINISH_ON_OPEN_FAVOURITES to finishOnOpenFavourites)

    companion object {
        private const val STARTING_EXPRESSION = "starting_expression"
        private const val FINISH_ON_OPEN_FAVOURITES = "finish_on_open_favourites"

        // A missing expression fails with IllegalArgumentException from requireNotNull; a missing
        // flag reads as false.
        fun fromBundle(bundle: Bundle) = FlashCardArgs(
            requireNotNull(BundleCompat.getParcelable(bundle, STARTING_EXPRESSION, Expression::class.java)) {
                "Required argument \"$STARTING_EXPRESSION\" is missing"
            },
            bundle.getBoolean(FINISH_ON_OPEN_FAVOURITES),
        )
    }
}
