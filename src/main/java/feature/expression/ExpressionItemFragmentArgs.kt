/*
 * Packs and unpacks the single required Expression navigation argument under the key "expression".
 * toBundle and fromBundle each check at runtime whether Expression is Parcelable or Serializable,
 * and both throw UnsupportedOperationException when it is neither. Both must use the same key for
 * a round trip to work.
 */
package feature.expression

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.belriria.student.model.learning.expression.Expression

import java.io.Serializable

/**
 * Navigation arguments of the expression item fragment.
 */
data class ExpressionItemFragmentArgs(
  val expression: Expression
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tried first, so a type implementing both is stored as a Parcelable.
    if (Parcelable::class.java.isAssignableFrom(Expression::class.java)) {
      result.putParcelable("expression", this.expression as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Expression::class.java)) {
      result.putSerializable("expression", this.expression as Serializable)
    } else {
      throw UnsupportedOperationException(Expression::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
    }

    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ExpressionItemFragmentArgs {
      // Uses this class's loader so that a Parcelable expression from the app can be unmarshalled.
      bundle.classLoader = ExpressionItemFragmentArgs::class.java.classLoader
      val __expression : Expression?
      if (bundle.containsKey("expression")) {
        if (Parcelable::class.java.isAssignableFrom(Expression::class.java) || Serializable::class.java.isAssignableFrom(Expression::class.java)) {
          __expression = bundle.get("expression") as Expression?
        } else {
          throw UnsupportedOperationException(Expression::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }

        // A key that is present but holds null and a key that is missing both fail with
        // IllegalArgumentException, since the argument has no default.
        if (__expression == null) {
          throw IllegalArgumentException("Argument \"expression\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"expression\" is missing and does not have an android:defaultValue")
      }

      return ExpressionItemFragmentArgs(__expression)
    }
  }
}
