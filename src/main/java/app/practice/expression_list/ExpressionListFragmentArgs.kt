/*
 * Wraps the one required navigation argument of the expression list screen, its
 * ExpressionListType, and turns it into and out of a Bundle. toBundle writes it under the "type"
 * key, and fromBundle reads that same key back, so the key string must match in both. The write
 * method is picked by checking the class, not the value: Parcelable is tried before Serializable,
 * and a type that is neither throws. fromBundle also throws when the key is absent or holds null.
 */
package app.practice.expression_list

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import java.io.Serializable

data class ExpressionListFragmentArgs(
    val type: ExpressionListType
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type that implements both interfaces is always stored
        // as Parcelable.
        if (Parcelable::class.java.isAssignableFrom(ExpressionListType::class.java)) {
            result.putParcelable("type", this.type as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ExpressionListType::class.java)) {
            result.putSerializable("type", this.type as Serializable)
        } else {
            throw UnsupportedOperationException(ExpressionListType::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ExpressionListFragmentArgs {
            // The class loader is set before any read, so a Parcelable of an app class can be
            // unmarshalled from the bundle.
            bundle.classLoader = ExpressionListFragmentArgs::class.java.classLoader
            val __type : ExpressionListType?
            if (bundle.containsKey("type")) {
                if (Parcelable::class.java.isAssignableFrom(ExpressionListType::class.java) ||
                        Serializable::class.java.isAssignableFrom(ExpressionListType::class.java)) {
                    __type = bundle.get("type") as ExpressionListType?
                } else {
                    throw UnsupportedOperationException(ExpressionListType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected just like a missing key.
                if (__type == null) {
                    throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
            }
            return ExpressionListFragmentArgs(__type)
        }
    }
}
