/*
 * Retries a user level update by running a request named updateUserLevel that sets the given
 * level.
 */
package onboarding.studyplan

import base.BaseViewModel
import kotlinx.coroutines.flow.collect

class UpdateUserLevelErrorHandler(
    private val viewModel:  StudyPlanViewModelImpl,
    private val level: Int
): (BaseViewModel.ViewModelScope) -> Unit {
    override fun invoke(viewModelScope: BaseViewModel.ViewModelScope) {
        viewModelScope.runRequest("updateUserLevel") {
            // Passes a new handler for the same level to processErrors, so a failure can rerun
            // this request; collect() drives the flow to completion.
            viewModel.processErrors(viewModel.auth.setLevel(level), UpdateUserLevelErrorHandler(viewModel, level))
                .collect()
        }
    }
}
