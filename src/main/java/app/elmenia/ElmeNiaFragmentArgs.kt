/*
 * Rebuilds the fragment's single required stage argument from a navigation Bundle, throwing rather
 * than returning a partial object.
 */
package app.elmenia

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.belriria.student.feature.onboarding.story_intro.ElmeNiaStage
import java.io.Serializable

data class ElmeNiaFragmentArgs(
  val stage: ElmeNiaStage
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ElmeNiaFragmentArgs {
      // Lets the bundle unmarshal Parcelable or Serializable values of app classes before the
      // stage is read.
      bundle.setClassLoader(ElmeNiaFragmentArgs::class.java.classLoader)
      val __stage : ElmeNiaStage?
      if (bundle.containsKey("stage")) {
        // The stage is read only if its type is Parcelable or Serializable; any other type throws
        // UnsupportedOperationException.
        if (Parcelable::class.java.isAssignableFrom(ElmeNiaStage::class.java) ||
            Serializable::class.java.isAssignableFrom(ElmeNiaStage::class.java)) {
          __stage = bundle.get("stage") as ElmeNiaStage?
        } else {
          throw UnsupportedOperationException(ElmeNiaStage::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A present key holding null and an absent key both end in IllegalArgumentException, since
        // no default value exists.
        if (__stage == null) {
          throw IllegalArgumentException("Argument \"stage\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"stage\" is missing and does not have an android:defaultValue")
      }
      return ElmeNiaFragmentArgs(__stage)
    }
  }
}
