package onboarding.studyplan

import androidx.annotation.StringRes
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.core.TargetLanguage
import level.CurrentLevelMapper
import n9.Level

/** What the study plan asks its view to do. */
sealed class StudyPlanAction {
    /** The level and its info were set. */
    data object LevelUpdated : StudyPlanAction()
    data class OpenLesson(val arguments: LessonArguments) : StudyPlanAction()
    data class OpenPlacementTest(val arguments: LessonArguments) : StudyPlanAction()
    /** Back to the onboarding (a user who signs in later). */
    data object Onboarding : StudyPlanAction()
    /** On to the dashboard. */
    data object Home : StudyPlanAction()
    /** The loading animation ended: back to the plan's first page. */
    data object Reset : StudyPlanAction()
    data class Sales(val salesMode: SalesMode) : StudyPlanAction()
}

/** A text of the plan's pages; a null id is no text (no back button). */
data class TitleResource(@StringRes val resId: Int?)

/** The plan's two pages and its buttons' labels. */
data class StudyPlanContent(
    val firstPage: TitleResource,
    val secondPage: TitleResource,
    val skipButton: TitleResource,
    val continueButton: TitleResource,
    val backButton: TitleResource,
)

/** The plan's header: the course kind, its title and the level it shows. */
data class StudyPlanHeader(val isSpecial: Boolean, val isKids: Boolean, val titleRes: String, val level: CurrentLevelMapper?)

/** The plan's footer: the level picked (a special course's module) in the target language. */
data class StudyPlanFooter(val selectedLevel: Level, val targetLanguage: TargetLanguage)

/** A summary of the plan for one target language; a null code is the one for every other language. */
data class StudyPlanSummary(val languageCode: String?, @StringRes val studyPlanSummary: Int)

/** The summaries of a level's plan. */
data class StudyPlan(val studyPlanSummaries: List<StudyPlanSummary>)

/** What the plan's summary binding shows: its title, the plan and the target language it's for. */
data class StudyPlanState(@StringRes val titleRes: Int, val studyPlan: StudyPlan, val targetLanguage: TargetLanguage)
