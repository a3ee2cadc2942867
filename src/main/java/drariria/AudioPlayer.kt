package drariria

import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.DrariRiaFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import util.ViewLifecycleJob
import settings.SettingsListItem

/** The menu's silent-mode switch drives the lesson player's sound: silent mode turns the player's audio off. */
class AudioPlayer(private val fragment: DrariRiaFragment, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) : ViewLifecycleJob {
    override suspend fun run(scope: CoroutineScope) {
        fragment.viewModel.menuItems.collect { items ->
            val silent = items.filterIsInstance<SettingsListItem.SilentMode>().firstOrNull()?.enabled ?: return@collect
            val player = fragment.adapterFactory
            if (player.observeIsAudioOn().value == silent) player.onAudioToggle()
        }
    }
}
