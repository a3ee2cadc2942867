/*
 * Navigation directions from the profile screen to the leave-review screen, carrying the review
 * type under the key "reviewType". The constructor accepts only ReviewType.App, but the value is
 * stored and checked as ReviewType. Reading arguments builds a fresh Bundle each time, as
 * Parcelable when ReviewType implements it, else as Serializable, and throws
 * UnsupportedOperationException when it is neither.
 */
package app.profile.actions

import androidx.navigation.NavDirections
import android.os.Bundle
import android.os.Parcelable
import com.belriria.student.R
import com.belriria.student.feature.analytics.leave_review.ReviewType
import java.io.Serializable

class ProfileToLeaveReviewAction(reviewType: ReviewType.App) : NavDirections {
    private val reviewType: ReviewType = reviewType
    override val actionId: Int = R.id.action_profileFragment_to_leaveReviewFragment
    override val arguments: Bundle
        get() {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(ReviewType::class.java)) {
                result.putParcelable("reviewType", this.reviewType as Parcelable)
            } else {
                if (!Serializable::class.java.isAssignableFrom(ReviewType::class.java)) {
                    throw UnsupportedOperationException(
                        ReviewType::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }

                // The cast succeeds here because the check above has confirmed that ReviewType is
                // Serializable.
                result.putSerializable("reviewType", this.reviewType as Serializable)
            }

            return result
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfileToLeaveReviewAction) return false
        if (reviewType != other.reviewType) return false

        return true
    }

    /**
     * Matches equals, which also compares only reviewType.
     */
    override fun hashCode(): Int {
        return reviewType.hashCode()
    }

    override fun toString(): String {
        return "ActionProfileFragmentToLeaveReviewFragment(reviewType=$reviewType)"
    }
}
