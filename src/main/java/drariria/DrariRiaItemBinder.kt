package drariria

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.view.isVisible
import com.belriria.student.R
import list.ItemViewBinder
import settings.SettingsItemType
import settings.SettingsListItem

/** The lesson menu's rows (layout item_drariria): the entry's title, and a switch for the switch entries. */
class DrariRiaItemBinder(private val viewModel: DrariRiaViewModel) : ItemViewBinder<SettingsListItem> {
    override fun create(parent: ViewGroup, viewType: Int): View =
        LayoutInflater.from(parent.context).inflate(R.layout.item_drariria, parent, false)

    override fun bind(view: View, item: SettingsListItem) {
        view.findViewById<TextView>(R.id.drariria_title)?.setText(titleOf(item))
        val switch = view.findViewById<CompoundButton>(R.id.drariria_switch) ?: return
        switch.setOnCheckedChangeListener(null)
        switch.isVisible = item.type == SettingsItemType.SWITCH
        switch.isChecked = when (item) {
            is SettingsListItem.AutomaticHelp -> item.enabled
            is SettingsListItem.SilentMode -> item.enabled
            is SettingsListItem.SlowAudio -> item.enabled
            else -> false
        }
        switch.setOnCheckedChangeListener { _, checked -> viewModel.onItemSwitchStateChanged(item, checked) }
    }

    private fun titleOf(item: SettingsListItem): Int = when (item) {
        SettingsListItem.LessonContent -> R.string.lesson_menu_content
        SettingsListItem.VocabularyPractice -> R.string.lesson_menu_vocabulary
        SettingsListItem.Chatbot, SettingsListItem.StandardChatbotChat -> R.string.lesson_menu_chatbot
        is SettingsListItem.AutomaticHelp -> R.string.lesson_menu_automatic_help
        is SettingsListItem.SilentMode -> R.string.lesson_menu_silent_mode
        is SettingsListItem.SlowAudio -> R.string.lesson_menu_slow_audio
        SettingsListItem.StandardChatbotSettings, SettingsListItem.AiChatbotSettings -> R.string.lesson_menu_chatbot_settings
        SettingsListItem.LessonDetails -> R.string.lesson_menu_details
    }
}
