/*
 * Navigation directions from the profile screen to the info screen, carrying one InfoType under
 * the key "infoType". A new Bundle is built on every read of arguments: the value goes in as
 * Parcelable if InfoType implements it, otherwise as Serializable, and any other type makes the
 * getter throw UnsupportedOperationException. Equality and hash depend only on that argument, so
 * two instances built with equal InfoType values compare equal.
 */
package app.profile.actions

import androidx.navigation.NavDirections
import android.os.Bundle
import android.os.Parcelable
import com.belriria.student.R
import com.belriria.student.feature.billing.info.InfoType
import java.io.Serializable

class ProfileToInfoFragmentAction(infoType: InfoType) : NavDirections {
    private val infoType: InfoType = infoType
    override val actionId: Int = R.id.action_profileFragment_to_infoFragment6
    override val arguments: Bundle
        get() {
            val result = Bundle()
            // The check is on the declared class, not on the runtime value, so every instance
            // takes the same branch.
            if (Parcelable::class.java.isAssignableFrom(InfoType::class.java)) {
                result.putParcelable("infoType", this.infoType as Parcelable)
            } else {
                if (!Serializable::class.java.isAssignableFrom(InfoType::class.java)) {
                    throw UnsupportedOperationException(
                        InfoType::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }

                result.putSerializable("infoType", this.infoType as Serializable)
            }

            return result
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfileToInfoFragmentAction) return false
        if (infoType != other.infoType) return false

        return true
    }

    override fun hashCode(): Int {
        return infoType.hashCode()
    }

    override fun toString(): String {
        return "ActionProfileFragmentToInfoFragment6(infoType=$infoType)"
    }
}
