package com.belriria.student.feature.dashboard.level_chooser

import base.BaseView
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.model.core.TargetLanguage
import com.belriria.student.model.core.Course
import com.belriria.student.model.user.LevelNameDetails
import com.belriria.student.model.user.User
import n9.HeaderItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import level.CurrentLevelMapper
import java.io.Serializable
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel

/** The level chooser: the course's levels, the one chosen, changing the user's level or picking one to open. */
interface LevelChooserContract : BaseView, MviViewModel<LevelChooserAction> {
    val user: StateFlow<User?>
    val isLoading: StateFlow<Boolean>
    val mode: StateFlow<LevelChooserMode?>
    val isCancelable: StateFlow<Boolean>
    val showPlacementTestButton: StateFlow<Boolean>
    val items: StateFlow<List<HeaderItem>>

    fun setMode(mode: LevelChooserMode)
    fun onItemClicked(item: HeaderItem)
    fun onLevelSelected(level: Int?)
    fun onContinueButtonClicked()
    fun onSolvePlacementTestButtonClicked()
}

/** Why the chooser opened: to change the user's level (first storing a default one when it has none), or to pick a level. */
sealed class LevelChooserMode : Serializable {
    data class ChangeLevel(val isSetDefaultLevelNeeded: Boolean) : LevelChooserMode()
    data class SelectLevel(val previousLevelNameDetails: LevelNameDetails) : LevelChooserMode()
}

sealed class LevelChooserAction {
    /** The user's level changed: the chooser closes. */
    data object FinishLevelChooser : LevelChooserAction()
    data class OpenLevel(val levelInfo: LevelInfo?) : LevelChooserAction()
    data class OpenLesson(val lessonArguments: LessonArguments) : LevelChooserAction()
}

/** A level with its test's content (the level's icon and the lesson that tests it). */
data class LevelInfo(val level: Int, val icon: String?, val testLessonId: Long?) : Serializable {
    companion object {
        fun fromContent(content: content.TestContent) = LevelInfo(content.level, content.icon, content.lessonId)
    }
}

/** A level of the chooser with its texts, whether the user may pick it, and its test content once loaded. */
data class LevelProgression(
    val level: Int,
    val title: Int?,
    val subtitle: Int?,
    val isEnabled: Boolean,
    var info: LevelInfo?,
    val nameDetails: CurrentLevelMapper,
)

data class LevelProgressionList(val progressions: List<LevelProgression>) {
    fun resetInfo() = LevelProgressionList(progressions.map { it.copy(info = null) })

    /** Puts each level's content into its progression. */
    fun updateWithContents(contents: List<LevelInfo>) {
        progressions.forEach { progression -> progression.info = contents.firstOrNull { it.level == progression.level } }
    }
}

internal inline fun <T, R> List<T>.withSuspend(block: List<T>.() -> R): R = block()

/** Runs [block] on the flow's first value. */
internal suspend inline fun <T, R> Flow<T>.withSuspend(block: T.() -> R): R = first().block()

/** The course the user learns (a special course's own levels are its modules). */
val TargetLanguage.learnedCourse: Course? get() = course

val Course.isSpecialCourse: Boolean get() = courseRes.isSpecial

/** The level's name (a string resource). */
val CurrentLevelMapper.title: Int
    get() = when (this) {
        CurrentLevelMapper.LEVEL_MINUS_1 -> com.belriria.student.R.string.level_title_minus_1
        CurrentLevelMapper.LEVEL_0 -> com.belriria.student.R.string.level_title_0
        CurrentLevelMapper.LEVEL_1 -> com.belriria.student.R.string.level_title_1
        CurrentLevelMapper.LEVEL_2 -> com.belriria.student.R.string.level_title_2
        CurrentLevelMapper.LEVEL_3 -> com.belriria.student.R.string.level_title_3
        CurrentLevelMapper.LEVEL_4 -> com.belriria.student.R.string.level_title_4
        CurrentLevelMapper.LEVEL_5 -> com.belriria.student.R.string.level_title_5
        CurrentLevelMapper.LEVEL_6 -> com.belriria.student.R.string.level_title_6
        CurrentLevelMapper.LEVEL_7 -> com.belriria.student.R.string.level_title_7
        CurrentLevelMapper.LEVEL_8 -> com.belriria.student.R.string.level_title_8
        CurrentLevelMapper.LEVEL_9 -> com.belriria.student.R.string.level_title_9
    }

/** The level's second line: none for the course's own levels. */
val CurrentLevelMapper.subtitle: Int? get() = null

/** The levels of each special course: its modules (the wizard's [n9.SpecialCourseLevels]), each with its icon. */
object SpecialCourse {
    data class Module(val level: Int, val iconRes: Int)
    data class Levels(val languageCode: String, val modules: List<Module>)

    val entries: List<Levels> = n9.SpecialCourseLevels.entries.map { course ->
        Levels(course.languageCode, course.modules.map { Module(it.level, CurrentLevelMapper.fromLevel(it.level).iconRes!!) })
    }
}

/** The icon of a level's test content, by the icon's name ("level_<n>"), for the row's state. */
object LevelIconResolver {
    fun resolve(icon: String, state: n9.ItemState): Int =
        CurrentLevelMapper.fromLevel(icon.removePrefix("level_").toInt()).iconRes!!
}
