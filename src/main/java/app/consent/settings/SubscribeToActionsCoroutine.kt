/*
 * Collects the fragment's view model action channel and pops the fragment's navigation back stack
 * on each Open action, so a completed consent save closes the screen. collectLatest cancels an
 * unfinished handler when a newer action arrives.
 */
package app.consent.settings

import com.belriria.student.feature.dashboard.settings.consent_settings.ConsentModeSettingsFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import androidx.navigation.fragment.findNavController

class SubscribeToActionsCoroutine(private val fragment: ConsentModeSettingsFragment) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.viewModel.actionChannel.collectLatest(ActionCollector(fragment))
    }

    private class ActionCollector(private val fragment: ConsentModeSettingsFragment) : suspend (StreakAction) -> Unit {
        override suspend fun invoke(value: StreakAction) {
            when (value) {
                StreakAction.Open -> fragment.findNavController().popBackStack()
            }
        }
    }
}
