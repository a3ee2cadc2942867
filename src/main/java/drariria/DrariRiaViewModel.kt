/*
 * Declares the lesson menu sheet's model, which pushes one-off DrariRiaAction commands to its host
 * and exposes the menu rows as state.
 */
package drariria

import action.ActionChannel
import app.stream.StreamSource
import base.BaseView
import com.belriria.student.model.learning.lesson.Lesson
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel
import settings.SettingsListItem

/** The lesson menu sheet: its rows for the lesson, taps and switches. */
interface DrariRiaViewModel : BaseView, MviViewModel<DrariRiaAction>, StreamSource {
    /**
     * Narrows the MVI action channel to the menu's own action type.
     */
    override val actions: ActionChannel<DrariRiaAction>
    /**
     * Exposes the current rows as state, so a new collector gets the latest list at once.
     */
    val menuItems: StateFlow<List<SettingsListItem>>
    fun setLesson(lesson: Lesson)
    fun onItemClicked(settingsListItem: SettingsListItem)
    fun onItemSwitchStateChanged(settingsListItem: SettingsListItem, enabled: Boolean)
}
