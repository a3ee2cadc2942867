/*
 * Navigation arguments for the single-choice screen, read from a Bundle under the keys lesson_id
 * and exercise_id.
 */
package singlechoice

import android.os.Bundle
import androidx.navigation.NavArgs

data class SingleChoiceFragmentArgs(
    val lessonId: Long,
    val exerciseId: Long,
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SingleChoiceFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read.
            bundle.classLoader = SingleChoiceFragmentArgs::class.java.classLoader
            // Both keys must be present; a missing one throws IllegalArgumentException instead of
            // letting getLong fall back to 0.
            if (!bundle.containsKey("lesson_id")) {
                throw IllegalArgumentException("Required argument \"lesson_id\" is missing and does not have an android:defaultValue")
            }
            val lessonId = bundle.getLong("lesson_id")
            if (!bundle.containsKey("exercise_id")) {
                throw IllegalArgumentException("Required argument \"exercise_id\" is missing and does not have an android:defaultValue")
            }
            val exerciseId = bundle.getLong("exercise_id")
            return SingleChoiceFragmentArgs(lessonId, exerciseId)
        }
    }
}
