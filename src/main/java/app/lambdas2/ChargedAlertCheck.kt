/*
 * Runs ChargedAlertAction for each observed user with a charged alert, and cancels a pending run
 * when a newer user arrives.
 */
package app.lambdas2

import com.belriria.student.feature.dashboard.learn.LearnViewModelImpl
import kotlinx.coroutines.flow.collectLatest

class ChargedAlertCheck(private val viewModel: LearnViewModelImpl) {

    suspend fun invoke() {
        ChargedAlertUserFlow(viewModel.observeUser()).collectLatest { user ->
            ChargedAlertAction(viewModel).invoke(user)
        }
    }
}
