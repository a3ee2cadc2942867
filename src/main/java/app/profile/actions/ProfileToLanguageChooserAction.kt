/*
 * Navigation directions from the profile screen to the language chooser, carrying a
 * LanguageChooserMode under the key "mode". The constructor accepts only the TargetLanguageMode
 * case, while the field and the bundle checks use the wider LanguageChooserMode type. Each read of
 * arguments builds a new Bundle, picking putParcelable or putSerializable by what
 * LanguageChooserMode implements.
 */
package app.profile.actions

import androidx.navigation.NavDirections
import android.os.Bundle
import android.os.Parcelable
import com.belriria.student.R
import com.belriria.student.feature.dashboard.language_chooser.LanguageChooserMode
import java.io.Serializable

class ProfileToLanguageChooserAction(mode: LanguageChooserMode.TargetLanguageMode) : NavDirections {
    private val mode: LanguageChooserMode = mode
    override val actionId: Int = R.id.action_profileFragment_to_languageChooserFragment
    override val arguments: Bundle
        get() {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(LanguageChooserMode::class.java)) {
                result.putParcelable("mode", this.mode as Parcelable)
            } else {
                // An enum class passes this check, since every Java enum implements Serializable;
                // any other type makes reading arguments throw.
                if (!Serializable::class.java.isAssignableFrom(LanguageChooserMode::class.java)) {
                    throw UnsupportedOperationException(
                        LanguageChooserMode::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }

                result.putSerializable("mode", this.mode as Serializable)
            }

            return result
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfileToLanguageChooserAction) return false
        if (mode != other.mode) return false

        return true
    }

    override fun hashCode(): Int {
        return mode.hashCode()
    }

    override fun toString(): String {
        return "ActionProfileFragmentToLanguageChooserFragment(mode=$mode)"
    }
}
