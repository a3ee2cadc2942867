/*
 * Turns each StreakAction sent by the login view model into a fragment result for the parent, then
 * pops the sheet off the navigation back stack.
 */
package com.belriria.student.feature.onboarding.third_party_login

import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.belriria.student.model.user.AuthenticationProvider
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes the chosen login provider or the dismissal to the parent fragment and closes the sheet.
 */
class ThirdPartyLoginActionHandler(
    private val fragment: ThirdPartyLoginFragment
) : FlowCollector<StreakAction> {

    override suspend fun emit(value: StreakAction) {
        when (value) {
            // Dismissal uses its own request key with a true flag, apart from the login key, so
            // the parent can tell closing the sheet from choosing a provider.
            StreakAction.Dismiss -> {
                val bundle = bundleOf("THIRD_PARTY_DISMISSED" to true)
                fragment.parentFragmentManager.setFragmentResult("THIRD_PARTY_DISMISS_REQUEST_KEY", bundle)
                fragment.findNavController().popBackStack()
            }

            StreakAction.Facebook -> {
                // The result is set before popBackStack, while the fragment still has its
                // parentFragmentManager.
                fragment.sendLoginResult(AuthenticationProvider.FACEBOOK)
                fragment.findNavController().popBackStack()
            }

            StreakAction.Google -> {
                fragment.sendLoginResult(AuthenticationProvider.GOOGLE)
                fragment.findNavController().popBackStack()
            }

            StreakAction.Dkt -> {
                fragment.sendLoginResult(AuthenticationProvider.DKT)
                fragment.findNavController().popBackStack()
            }

            // The organization code goes out under the same login key as the social providers.
            StreakAction.OrganizationCode -> {
                fragment.sendLoginResult(AuthenticationProvider.ORGANIZATION_CODE)
                fragment.findNavController().popBackStack()
            }
        }
    }
}
