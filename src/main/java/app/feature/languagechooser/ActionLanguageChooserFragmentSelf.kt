/*
 * Navigation directions that carry one LanguageChooserMode under the key "mode". NavController
 * reads actionId to find the action and arguments to fill the destination's Bundle. The getter
 * builds a new Bundle on every read.
 */
package app.feature.languagechooser

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.belriria.student.feature.dashboard.language_chooser.LanguageChooserMode
import java.io.Serializable

data class ActionLanguageChooserFragmentSelf(
  public val mode: LanguageChooserMode,
) : NavDirections {
  public override val actionId: Int = 2131361899

  public override val arguments: Bundle
    get() {
      val result = Bundle()
      // The mode's class is tested at runtime, and Parcelable is tested first, so a type
      // implementing both goes in as Parcelable. The key "mode" must match the key
      // LanguageChooserFragmentArgs.fromBundle reads.
      if (Parcelable::class.java.isAssignableFrom(LanguageChooserMode::class.java)) {
        result.putParcelable("mode", this.mode as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(LanguageChooserMode::class.java)) {
        result.putSerializable("mode", this.mode as Serializable)
      } else {
        throw UnsupportedOperationException("${LanguageChooserMode::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
}
