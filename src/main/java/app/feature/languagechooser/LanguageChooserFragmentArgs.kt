/*
 * Rebuilds the typed "mode" argument from a Bundle, reading the key that
 * ActionLanguageChooserFragmentSelf.arguments writes. fromBundle fails fast instead of returning
 * partial args: a missing key, a null value, or a mode type that is neither Parcelable nor
 * Serializable each throw.
 */
package app.feature.languagechooser

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.belriria.student.feature.dashboard.language_chooser.LanguageChooserMode
import java.io.Serializable

data class LanguageChooserFragmentArgs(
  public val mode: LanguageChooserMode,
) : NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): LanguageChooserFragmentArgs {
      // Set before any read, so a Parcelable value is unmarshalled with this class's loader rather
      // than the Bundle's default one.
      bundle.classLoader = LanguageChooserFragmentArgs::class.java.classLoader
      val __mode : LanguageChooserMode?
      if (bundle.containsKey("mode")) {
        if (Parcelable::class.java.isAssignableFrom(LanguageChooserMode::class.java) ||
            Serializable::class.java.isAssignableFrom(LanguageChooserMode::class.java)) {
          // bundle.get is untyped, so this cast is the only type check; a value of another type
          // throws ClassCastException here.
          __mode = bundle.get("mode") as LanguageChooserMode?
        } else {
          throw UnsupportedOperationException(LanguageChooserMode::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__mode == null) {
          throw IllegalArgumentException("Argument \"mode\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"mode\" is missing and does not have an android:defaultValue")
      }
      return LanguageChooserFragmentArgs(__mode)
    }
  }
}
