/*
 * Navigation direction from the expression list to the flash card bottom sheet, carrying the
 * chosen expression. The navigation component reads actionId and arguments. The getter builds a
 * new Bundle on each read, holding the expression and the favourite flag. equals, hashCode and
 * toString are written by hand because the flag is a body property, and a data class only uses its
 * constructor properties for these.
 */
package app.practice.expression_list

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.belriria.student.R
import com.belriria.student.model.learning.expression.Expression
import java.io.Serializable

data class ExpressionListToFlashCardAction(
    val expression: Expression
) : NavDirections {
    public override val actionId: Int = R.id.action_expressionListFragmentToFlashCardBottomSheetFragment2

    /**
     * Fixed at false, so a flash card opened from this list is always told to hide its favourite
     * button.
     */
    private val showFavouriteButton: Boolean = false

    public override val arguments: Bundle
        get() {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(Expression::class.java)) {
                result.putParcelable("expression", this.expression as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Expression::class.java)) {
                result.putSerializable("expression", this.expression as Serializable)
            } else {
                throw UnsupportedOperationException(Expression::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            result.putBoolean("showFavouriteButton", this.showFavouriteButton)
            return result
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ExpressionListToFlashCardAction) {
            return false
        }
        if (expression != other.expression) {
            return false
        }
        return showFavouriteButton == other.showFavouriteButton
    }

    /**
     * Uses the same two fields as equals, so equal actions give the same hash.
     */
    override fun hashCode(): Int = expression.hashCode() * 31 + showFavouriteButton.hashCode()

    override fun toString(): String =
        "ActionExpressionListFragmentToFlashCardBottomSheetFragment2(expression=" + expression +
                ", showFavouriteButton=" + showFavouriteButton + ")"
}
