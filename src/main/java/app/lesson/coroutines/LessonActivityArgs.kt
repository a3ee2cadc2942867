/*
 * Carries a LessonArguments value through a Bundle under the key "lessonArguments". toBundle
 * stores it as Parcelable or Serializable, and fromBundle reads it back. fromBundle throws if the
 * key is missing, the value is null, or the type is neither.
 */
package app.lesson.coroutines

import androidx.navigation.NavArgs
import android.os.Bundle
import android.os.Parcelable
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import java.io.Serializable

data class LessonActivityArgs(
    val lessonArguments: LessonArguments
): NavArgs {

    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a type implementing both is stored as Parcelable.
        if (Parcelable::class.java.isAssignableFrom(LessonArguments::class.java)) {
            result.putParcelable("lessonArguments", this.lessonArguments as Parcelable)
        } else {
            // This check runs again in fromBundle, so a wrong type fails on both write and read.
            if (!Serializable::class.java.isAssignableFrom(LessonArguments::class.java)) {
                throw UnsupportedOperationException(LessonArguments::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }

            result.putSerializable("lessonArguments", this.lessonArguments as Serializable)
        }

        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): app.lesson.coroutines.LessonActivityArgs {
            // The bundle gets this class's loader so the stored object's class can be resolved
            // when it is unparceled.
            bundle.setClassLoader(app.lesson.coroutines.LessonActivityArgs::class.java.classLoader)
            val __lessonArguments: LessonArguments?
            if (!bundle.containsKey("lessonArguments")) {
                throw IllegalArgumentException("Required argument \"lessonArguments\" is missing and does not have an android:defaultValue")
            } else {
                // This is reached only when the key exists; a missing key has already thrown
                // IllegalArgumentException.
                if (!Parcelable::class.java.isAssignableFrom(LessonArguments::class.java) && !Serializable::class.java.isAssignableFrom(LessonArguments::class.java)) {
                    throw UnsupportedOperationException(LessonArguments::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                // A key that is present but mapped to null passes the cast and is rejected just
                // below.
                __lessonArguments = bundle.get("lessonArguments") as LessonArguments?
                if (__lessonArguments == null) {
                    throw IllegalArgumentException("Argument \"lessonArguments\" is marked as non-null but was passed a null value.")
                } else {
                    return app.lesson.coroutines.LessonActivityArgs(__lessonArguments)
                }
            }
        }
    }
}
