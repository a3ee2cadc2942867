/*
 * Holds the navigation arguments of three lesson dialogs. Each names its destination and writes
 * its fields into a Bundle under private keys, and its fromBundle reads them back from the same
 * keys. toBundle and fromBundle must therefore stay in step. A required value that is missing on
 * reading makes the cast or the !! throw, while a missing lesson id reads as 0.
 */
package dialogs

import android.os.Bundle
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryArgs
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import com.belriria.student.model.learning.expression.Expression
import com.belriria.student.model.learning.lesson.LessonIntroArgs
import nav.DialogArgs

/** The result summary of the finished lesson [lessonId]: what it evaluates, and the streak it earned. */
data class LessonResultSummaryDialogArgs(
    val lessonId: Long,
    val args: LessonResultSummaryArgs,
    val streak: EarnedStreak?,
) : DialogArgs {
    override val destinationId: Int get() = R.id.lessonResultSummaryFragment
    override fun toBundle(): Bundle = Bundle().apply {
        putLong(LESSON_ID, lessonId)
        putSerializable(ARGS, args)
        // The streak may be null; it is stored as null and read back as null through the nullable
        // cast.
        putSerializable(STREAK, streak)
    }

    companion object {
        private const val LESSON_ID = "lessonId"
        private const val ARGS = "args"
        private const val STREAK = "streak"

        /**
         * Lets Java code call fromBundle on the class itself, without going through Companion.
         */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): LessonResultSummaryDialogArgs {
            // Sets the loader of this app's classes, so that the serialized and parcelled models
            // can be rebuilt from the bundle.
            bundle.classLoader = LessonResultSummaryDialogArgs::class.java.classLoader
            return LessonResultSummaryDialogArgs(
                bundle.getLong(LESSON_ID),
                bundle.getSerializable(ARGS) as LessonResultSummaryArgs,
                bundle.getSerializable(STREAK) as EarnedStreak?,
            )
        }
    }
}

/** The meaning of an expression met in an exercise. */
data class LessonExerciseExpressionMeaningDialogArgs(val expression: Expression) : DialogArgs {
    override val destinationId: Int get() = R.id.lessonExpressionMeaningDialog
    override fun toBundle(): Bundle = Bundle().apply { putParcelable(EXPRESSION, expression) }

    companion object {
        private const val EXPRESSION = "expression"

        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): LessonExerciseExpressionMeaningDialogArgs {
            bundle.classLoader = LessonExerciseExpressionMeaningDialogArgs::class.java.classLoader
            // Throws NullPointerException if the bundle has no expression under the key.
            return LessonExerciseExpressionMeaningDialogArgs(bundle.getParcelable<Expression>(EXPRESSION)!!)
        }
    }
}

/** The intro of a kind of lesson, shown the first time the user meets it. */
data class LessonIntroDialogArgs(val lessonIntroArgs: LessonIntroArgs) : DialogArgs {
    override val destinationId: Int get() = R.id.lessonIntroDialog
    override fun toBundle(): Bundle = Bundle().apply { putSerializable(INTRO, lessonIntroArgs) }

    companion object {
        private const val INTRO = "lessonIntroArgs"

        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): LessonIntroDialogArgs {
            bundle.classLoader = LessonIntroDialogArgs::class.java.classLoader
            // The cast throws if the intro arguments are missing, because the property is
            // non-null.
            return LessonIntroDialogArgs(bundle.getSerializable(INTRO) as LessonIntroArgs)
        }
    }
}
