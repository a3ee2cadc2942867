package callback

import app.settings.shared.SettingsSharedViewModel
import eventbus.EventBusEvent

/** Hands a finished sign-in elsewhere (an event of the bus) to the settings as a forced finish, with the id of its source. */
class EventCallback(private val viewModel: SettingsSharedViewModel, private val sourceId: Int) : suspend (EventBusEvent.Finished) -> Unit {
    override suspend fun invoke(event: EventBusEvent.Finished) {
        viewModel.onAuthFinished(true)
    }
}
