/*
 * Navigation directions from the profile screen to the level chooser, carrying a LevelChooserMode
 * under the key "mode". The constructor takes only the ChangeLevel case, stored as the wider
 * LevelChooserMode. Each read of arguments returns a new Bundle, writing the mode as Parcelable or
 * Serializable according to what LevelChooserMode implements, and throws when it implements
 * neither. Two instances with equal modes are equal.
 */
package app.profile.actions

import androidx.navigation.NavDirections
import android.os.Bundle
import android.os.Parcelable
import com.belriria.student.R
import com.belriria.student.feature.dashboard.level_chooser.LevelChooserMode
import java.io.Serializable

class ProfileToLevelChooserAction(mode: LevelChooserMode.ChangeLevel) : NavDirections {
    private val mode: LevelChooserMode = mode
    /**
     * NavController looks this id up among the actions reachable from the current destination.
     */
    override val actionId: Int = R.id.action_profileFragment_to_levelChooserFragment
    override val arguments: Bundle
        get() {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(LevelChooserMode::class.java)) {
                result.putParcelable("mode", this.mode as Parcelable)
            } else {
                if (!Serializable::class.java.isAssignableFrom(LevelChooserMode::class.java)) {
                    throw UnsupportedOperationException(
                        LevelChooserMode::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }

                result.putSerializable("mode", this.mode as Serializable)
            }

            return result
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfileToLevelChooserAction) return false
        if (mode != other.mode) return false

        return true
    }

    override fun hashCode(): Int {
        return mode.hashCode()
    }

    override fun toString(): String {
        // The text names the navigation action, not this class.
        return "ActionProfileFragmentToLevelChooserFragment(mode=$mode)"
    }
}
