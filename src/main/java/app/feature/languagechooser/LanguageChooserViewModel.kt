/*
 * Contract the language chooser screen binds to. The screen observes the StateFlows for the list,
 * the current choice, the mode and an update-in-progress flag, and sends input back through
 * setMode, selectLanguage and onNextButtonClicked.
 */
package app.feature.languagechooser

import base.BaseView
import n9.ChoiceItem
import n9.ListItem
import mvi.MviViewModel
import com.belriria.student.feature.dashboard.language_chooser.LanguageChooserAction
import com.belriria.student.feature.dashboard.language_chooser.LanguageChooserMode
import kotlinx.coroutines.flow.StateFlow

interface LanguageChooserViewModel: BaseView, MviViewModel<LanguageChooserAction> {
    val isUpdateInProgress: StateFlow<Boolean>
    val listItems: StateFlow<List<ListItem>>
    val selectedItem: StateFlow<ChoiceItem?>

    /**
     * Nullable, so readers must handle the case where no mode has been set.
     */
    val languageChooserMode: StateFlow<LanguageChooserMode?>

    fun setMode(mode: LanguageChooserMode)

    /**
     * ScreenCallback2 case 0 forwards list item taps here.
     */
    fun selectLanguage(item: ListItem)
    fun onNextButtonClicked()
}
