package n9

import app.selection.Selection
import com.belriria.student.model.core.Course
import level.CurrentLevelMapper

/** A row of the onboarding and chooser lists. */
sealed interface ListItem

/** How a choice row shows. */
enum class ItemState { DEFAULT, SELECTED, DISABLED }

/** A level a user can pick (the app's levels and the special courses' modules). */
interface Level : Selection {
    val level: Int
}

/**
 * A language ([language]: a target or source language) or a [course] to pick, with its description and the
 * user's [progress] in it ([isNewLanguage] while that progress is unknown).
 */
data class ChoiceItem(
    val state: ItemState,
    val progress: profile.LanguageProgress? = null,
    val isNewLanguage: Boolean = false,
    val descriptionResId: Int? = null,
    val language: Selection? = null,
    val course: Course? = null,
) : ListItem

data class LevelItem(val state: ItemState, val level: Level) : ListItem

/** "None of these": no level yet. */
data class NoneItem(val state: ItemState) : ListItem, Selection

/**
 * A list's header: its icon, or (the onboarding steps' headers below) its title; a level's row (the level chooser)
 * with its title and subtitle texts, its level and the level's name details.
 */
open class HeaderItem(
    val state: ItemState = ItemState.DEFAULT,
    val title: Int? = null,
    val subtitle: Int? = null,
    val isLoading: Boolean = false,
    val isFirstLoading: Boolean = false,
    val level: Int? = null,
    val iconRes: Int = 0,
    val details: CurrentLevelMapper? = null,
    val titleResId: Int = 0,
) : ListItem

/** The list's title row (the target language step's "more to come"). */
data object TitleItem : ListItem
data object DividerItem : ListItem
data object FooterItem : ListItem

/** The headers of the onboarding steps (each with its own title). */
sealed class StepHeader(titleResId: Int) : HeaderItem(titleResId = titleResId)
data object TargetLanguageHeader : StepHeader(com.belriria.student.R.string.onboarding_header_target_language)
data object CourseTypeHeader : StepHeader(com.belriria.student.R.string.onboarding_header_course_type)
data object CourseChooserHeader : StepHeader(com.belriria.student.R.string.onboarding_header_course_chooser)
data object EnglishSourceLanguageHeader : StepHeader(com.belriria.student.R.string.onboarding_header_source_language)
data object GermanSourceLanguageHeader : StepHeader(com.belriria.student.R.string.onboarding_header_source_language)
data object SpanishSourceLanguageHeader : StepHeader(com.belriria.student.R.string.onboarding_header_source_language)
data object FrenchSourceLanguageHeader : StepHeader(com.belriria.student.R.string.onboarding_header_source_language)
data object HungarianSourceLanguageHeader : StepHeader(com.belriria.student.R.string.onboarding_header_source_language)
data object KidsSourceLanguageHeader : StepHeader(com.belriria.student.R.string.onboarding_header_source_language_kids)
data class SpecialCourseSourceLanguageHeader(val courseNameResId: Int) : StepHeader(com.belriria.student.R.string.onboarding_header_source_language)
data object EnglishLevelHeader : StepHeader(com.belriria.student.R.string.onboarding_header_level)
data object GermanLevelHeader : StepHeader(com.belriria.student.R.string.onboarding_header_level)
data object SpanishLevelHeader : StepHeader(com.belriria.student.R.string.onboarding_header_level)
data object FrenchLevelHeader : StepHeader(com.belriria.student.R.string.onboarding_header_level)
data object HungarianLevelHeader : StepHeader(com.belriria.student.R.string.onboarding_header_level)
/** The level header of a special course. */
data object SpecialCourseItem : StepHeader(com.belriria.student.R.string.onboarding_header_level)
