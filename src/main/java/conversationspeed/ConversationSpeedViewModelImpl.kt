/*
 * Keeps the chosen speed in selected, which starts as null and is filled by initialize from the
 * saved chatbot speech rate. items is derived from selected eagerly, so the sheet shows no rows
 * until that read finishes. A tap changes only selected and asks the host to dismiss; the settings
 * are written in onDialogDismissed, and only when the rate differs from the stored one.
 */
package conversationspeed

import action.ActionChannels
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import crash.CrashReporter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import settings.AppSettingsRepository
import user.repository.UserRepository

/**
 * The speed sheet over the app settings' chatbot speech rate, which the chat reads for each line it speaks:
 * a tap picks a speed and closes the sheet; the pick is saved when the sheet is dismissed.
 */
class ConversationSpeedViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val appSettingsRepository: AppSettingsRepository,
) : BaseViewModel(crashlytics, userRepository), ConversationSpeedViewModel {

    override val actions = ActionChannels.create<ConversationSpeedAction>(this)

    private var topicId: Long? = null
    private val selected = MutableStateFlow<ConversationSpeed?>(null)

    /**
     * Once selected is set, every speed gets a row and exactly one row is marked.
     */
    private val items: StateFlow<List<ConversationSpeedItem>> = selected.map { chosen ->
        if (chosen == null) emptyList() else ConversationSpeed.entries.map { ConversationSpeedItem(it, it == chosen) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    override fun initialize(topicId: Long) {
        this.topicId = topicId
        viewModelScope.launch {
            // of snaps the stored rate to the nearest offered speed: 0.9 is 0.1 from NORMAL and
            // 0.2 from SLOW, so NORMAL is marked.
            selected.value = ConversationSpeed.of(appSettingsRepository.observeAppSettings().first().chatbotSpeechRate)
        }
    }

    override fun speedItems(): StateFlow<List<ConversationSpeedItem>> = items

    override fun onSpeedClicked(item: ConversationSpeedItem) {
        selected.value = item.speed
        actions.send(ConversationSpeedAction.Dismiss)
    }

    override fun onDialogDismissed() {
        // If the sheet closes before initialize's read finishes, selected is still null and
        // nothing is saved.
        val speed = selected.value ?: return
        viewModelScope.launch {
            // Reading the stored rate first skips the write when the sheet closes without a
            // change.
            if (appSettingsRepository.observeAppSettings().first().chatbotSpeechRate != speed.rate) {
                appSettingsRepository.update { copy(chatbotSpeechRate = speed.rate) }
            }
        }
    }
}
