/*
 * Restarts level-info observation whenever it is invoked with a throwable, and ignores the
 * throwable itself.
 */
package onboarding.studyplan

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class CurrentLevelRetryHandler(private val viewModel: StudyPlanViewModelImpl) : suspend (Throwable) -> Unit {
    override suspend fun invoke(throwable: Throwable) {
        // Launched in viewModelScope so the caller is not suspended.
        viewModel.viewModelScope.launch {
            viewModel.currentLevelInfoCoroutine()
        }
    }
}
