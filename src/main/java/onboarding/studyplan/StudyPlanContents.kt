/*
 * Holds fixed text-resource sets for the study plan screens, one each for the language, course and
 * kids flows.
 */
package onboarding.studyplan

import com.belriria.student.R

val studyPlanContentForLanguage = StudyPlanContent(
    firstPage = TitleResource(R.string.study_plan_first_page_title_language),
    secondPage = TitleResource(R.string.study_plan_second_page_title_language),
    skipButton = TitleResource(R.string.study_plan_skip_button_language),
    continueButton = TitleResource(R.string.study_plan_continue_button_language),
    backButton = TitleResource(R.string.study_plan_navigation_back),
)

/**
 * The course set reuses the back-navigation string for its continue button and gives
 * TitleResource(null) for the back button.
 */
val studyPlanContentForCourse = StudyPlanContent(
    firstPage = TitleResource(R.string.study_plan_first_page_title_course),
    secondPage = TitleResource(R.string.study_plan_second_page_title_course),
    skipButton = TitleResource(R.string.study_plan_skip_button_course),
    continueButton = TitleResource(R.string.study_plan_navigation_back),
    backButton = TitleResource(null),
)

/**
 * Kids reuses the language page titles and skip text, but takes the course set's continue and back
 * choices.
 */
val studyPlanContentForKids = StudyPlanContent(
    firstPage = TitleResource(R.string.study_plan_first_page_title_language),
    secondPage = TitleResource(R.string.study_plan_second_page_title_language),
    skipButton = TitleResource(R.string.study_plan_skip_button_language),
    continueButton = TitleResource(R.string.study_plan_navigation_back),
    backButton = TitleResource(null),
)
