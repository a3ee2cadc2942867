/*
 * Raises the user's level by one through the view model, then reloads the level content each time
 * the update flow emits a user. The update flow is wrapped by withErrorHandling together with a
 * handler that relaunches run.
 */
package app.lambdas2

import androidx.lifecycle.viewModelScope
import com.belriria.student.feature.dashboard.learn.LearnViewModelImpl
import com.belriria.student.model.user.User
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class UpdateUserLevelCoroutine(
    private val viewModel: LearnViewModelImpl
) {

    suspend fun run() {
        val currentUserLevel = viewModel.fetchCurrentLevel()
        // For example, a current level of 3 requests level 4.
        val newUserLevel = currentUserLevel + 1
        viewModel.resetLevelState()

        // collectLatest cancels an unfinished content reload if the flow emits a newer user.
        viewModel.withErrorHandling(
            viewModel.updateLevel(newUserLevel)
        ) { ::UpdateUserLevelErrorHandler }
            .collectLatest(::UserLevelRefresh)
    }

    private suspend fun UserLevelRefresh(user: User) {
        // The emitted user is ignored; its arrival only triggers the reload.
        viewModel.loadLevelContentItems()
    }

    // Starts the whole level update again in a new coroutine
    private suspend fun UpdateUserLevelErrorHandler(throwable: Throwable) {
        viewModel.viewModelScope.launch {
            run()
        }
    }
}
