/*
 * Reads the lesson and exercise ids for the pronunciation screen out of a navigation Bundle into
 * an immutable NavArgs value through the static fromBundle factory.
 */
package pronunciation

import android.os.Bundle
import androidx.navigation.NavArgs

data class PronunciationFragmentArgs(
        val lessonId: Long,
        val exerciseId: Long
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PronunciationFragmentArgs {
            bundle.setClassLoader(PronunciationFragmentArgs::class.java.classLoader)
            // Both keys are required and checked in order, so a bundle missing both reports
            // lesson_id first; the containsKey checks matter because getLong alone returns 0 for
            // an absent key.
            if (bundle.containsKey("lesson_id")) {
                val lessonId = bundle.getLong("lesson_id")
                if (bundle.containsKey("exercise_id")) {
                    val exerciseId = bundle.getLong("exercise_id")
                    return PronunciationFragmentArgs(lessonId, exerciseId)
                } else {
                    throw IllegalArgumentException("Required argument \"exercise_id\" is missing and does not have an android:defaultValue")
                }
            } else {
                throw IllegalArgumentException("Required argument \"lesson_id\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
