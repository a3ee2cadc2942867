/*
 * Picks the study plan title string from two course flags.
 */
package onboarding.studyplan

import androidx.annotation.StringRes
import com.belriria.student.R

data class StudyPlanTitle(private val forSpecialCourse: Boolean, private val isForKidsCourse: Boolean) {

    @StringRes
    fun getTitleResId(): Int = when {
        forSpecialCourse && !isForKidsCourse -> R.string.study_plan_course_title_5_and_later
        else -> R.string.study_plan_title
    }

}
