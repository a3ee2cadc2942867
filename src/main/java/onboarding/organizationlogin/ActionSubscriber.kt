/*
 * Routes each StreakAction from the fragment's view model to a UI effect on that fragment: hiding
 * the keyboard over the input, or posting an empty credentials result and leaving the screen.
 */
package onboarding.organizationlogin

import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.belriria.student.feature.onboarding.organization_login.OrganizationLoginFragment
import kotlinx.coroutines.flow.FlowCollector

class ActionSubscriber(private val fragment: OrganizationLoginFragment) {
    suspend fun subscribe() {
        // Suspends for as long as collection runs, so it must be called from a coroutine.
        fragment.viewModel.actions.collect(ActionCollector(fragment))
    }

    private class ActionCollector(private val fragment: OrganizationLoginFragment) :
        FlowCollector<StreakAction> {

        override suspend fun emit(value: StreakAction): Unit = with(fragment) {
            when (value) {
                is StreakAction.HideKeyboard -> keyboardManager.hide(binding.inputLayout.input)
                is StreakAction.Back -> {
                    // Set before popping so a listener registered under this key hears that login
                    // finished.
                    parentFragmentManager.setFragmentResult("USER_CREDENTIALS_REQUEST_KEY", bundleOf())
                    findNavController().popBackStack()
                }
            }
        }
    }
}
