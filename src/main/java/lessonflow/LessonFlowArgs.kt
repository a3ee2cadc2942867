/*
 * Holds the navigation arguments for the lesson intro screen and the lesson exit dialog. Each
 * writes its value to a Bundle as a Serializable under a fixed key and reads it back from there.
 * Reading the intro's arguments throws IllegalArgumentException when the lesson is absent. The
 * dialog's type is read with a plain cast.
 */
package lessonflow

import android.os.Bundle
import androidx.navigation.NavArgs
import com.belriria.student.R
import com.belriria.student.feature.choice_dialog.ChoiceType
import com.belriria.student.model.learning.lesson.Lesson
import nav.DialogArgs

/** The lesson intro screen's argument: the lesson just loaded. */
data class LessonIntroFragmentArgs(val lesson: Lesson) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply { putSerializable(LESSON, lesson) }

    companion object {
        private const val LESSON = "lesson"

        @JvmStatic
        fun fromBundle(bundle: Bundle): LessonIntroFragmentArgs {
            // Before the lesson is read, this sets the loader the bundle uses for unparceling to
            // this class's loader.
            bundle.classLoader = LessonIntroFragmentArgs::class.java.classLoader
            @Suppress("DEPRECATION")
            val lesson = bundle.getSerializable(LESSON) as Lesson?
                ?: throw IllegalArgumentException("Required argument \"lesson\" is missing")
            return LessonIntroFragmentArgs(lesson)
        }
    }
}

/** The exit question of a lesson's exercise screen. */
data class LessonExitChoiceDialogArgs(val type: ChoiceType) : DialogArgs {
    /**
     * This is the destination that the dialog's arguments open, taken from the navigation
     * resources.
     */
    override val destinationId: Int get() = R.id.lessonExitChoiceDialog
    override fun toBundle(): Bundle = Bundle().apply { putSerializable(CHOICE_TYPE, type) }

    companion object {
        const val CHOICE_TYPE = "choiceType"

        @JvmStatic
        fun fromBundle(bundle: Bundle): ChoiceType {
            // If the key is missing, casting null to the non-null ChoiceType throws.
            @Suppress("DEPRECATION")
            return bundle.getSerializable(CHOICE_TYPE) as ChoiceType
        }
    }
}
