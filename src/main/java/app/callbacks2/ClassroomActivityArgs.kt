/*
 * Packs and unpacks the single navigation argument, a ClassroomClass, to and from a Bundle under
 * the key "classroomClass". toBundle and fromBundle must agree on that key and on the
 * Parcelable-or-Serializable choice. fromBundle throws IllegalArgumentException instead of
 * returning partial arguments.
 */
package app.callbacks2

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.belriria.student.model.classroom.ClassroomClass
import java.io.Serializable

data class ClassroomActivityArgs(
    val classroomClass: ClassroomClass
) : NavArgs {
    /**
     * The casts are guarded at runtime by the isAssignableFrom checks below, so the compiler
     * warning is silenced.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a type that implements both interfaces is stored as
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(ClassroomClass::class.java)) {
            result.putParcelable("classroomClass", this.classroomClass as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ClassroomClass::class.java)) {
            result.putSerializable("classroomClass", this.classroomClass as Serializable)
        } else {
            throw UnsupportedOperationException(ClassroomClass::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }

        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ClassroomActivityArgs {
            // Setting the class loader lets the Bundle rebuild a parcelled ClassroomClass with
            // this app's classes when the value is read.
            bundle.setClassLoader(ClassroomActivityArgs::class.java.classLoader)
            val classroomClass: ClassroomClass?
            val value: Any?
            if (bundle.containsKey("classroomClass")) {
                if (Parcelable::class.java.isAssignableFrom(ClassroomClass::class.java) || Serializable::class.java.isAssignableFrom(
                        ClassroomClass::class.java
                    )
                ) {
                    value = bundle.get("classroomClass")
                } else {
                    throw UnsupportedOperationException(
                        ClassroomClass::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                    )
                }

                // A stored value of another type fails here with ClassCastException. A key that is
                // present but holds null reaches the null check below.
                classroomClass = value as ClassroomClass?
                if (classroomClass == null) {
                    throw IllegalArgumentException("Argument \"classroomClass\" is marked as non-null but was passed a null value.")
                } else {
                    return ClassroomActivityArgs(classroomClass)
                }
            } else {
                throw IllegalArgumentException("Required argument \"classroomClass\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
