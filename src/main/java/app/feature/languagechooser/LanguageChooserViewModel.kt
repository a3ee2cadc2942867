package app.feature.languagechooser

import app.base.BaseView
import app.languages.ChoiceItem
import app.languages.ListItem
import app.mvi.MviViewModel
import com.belriria.student.feature.dashboard.language_chooser.LanguageChooserAction
import com.belriria.student.feature.dashboard.language_chooser.LanguageChooserMode
import kotlinx.coroutines.flow.StateFlow

/**
 * State is exposed as StateFlows, so a collector always receives a current value first. User
 * intents go through the methods below.
 */
interface LanguageChooserViewModel: BaseView, MviViewModel<LanguageChooserAction> {
    fun observeLoading(): StateFlow<Boolean>
    fun observeLanguages(): StateFlow<List<ListItem>>
    fun observeProgress(): StateFlow<ChoiceItem>

    fun observeMode():StateFlow<LanguageChooserMode>

    fun setMode(mode: LanguageChooserMode)

    fun selectLanguage(item: ListItem)
    fun close()
}
