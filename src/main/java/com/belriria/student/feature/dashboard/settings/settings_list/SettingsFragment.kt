/*
 * Two sign-in buttons, the consent and Pro detail entries and account deletion either call the
 * view model or navigate. One line of text shows the three consent flags, and a loading view
 * follows isLoading. Events from actionsChannel start a provider login with the activity, toast
 * the Pro status, finish authentication, navigate or pop, or restart at onboarding after deletion.
 */
package com.belriria.student.feature.dashboard.settings.settings_list

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import app.settings.shared.SettingsEvent
import app.settings.shared.SettingsSharedViewModelImpl
import auth.model.AuthButton
import auth.state.AuthButtonType
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.model.user.AuthenticationProvider
import extensions.observe
import kotlinx.coroutines.launch

/**
 * The settings: sign in with Google or Facebook (keeping the trial's progress), the consents given, the
 * consent settings, the Pro details, and deleting the account.
 */
class SettingsFragment : BaseFragment() {
    override lateinit var viewModel: SettingsSharedViewModelImpl

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_settings, container, false)
        root.requireViewById<View>(R.id.settings_google).setOnClickListener {
            // Each sign-in button sends its provider type together with the string resource of its
            // label.
            viewModel.onAuthButtonClicked(AuthButton(AuthButtonType.GOOGLE, R.string.settings_google))
        }
        root.requireViewById<View>(R.id.settings_facebook).setOnClickListener {
            viewModel.onAuthButtonClicked(AuthButton(AuthButtonType.FACEBOOK, R.string.settings_facebook))
        }
        root.requireViewById<View>(R.id.settings_consents).setOnClickListener {
            // The consent settings are reached both from this click and from the ConsentSettings
            // event.
            findNavController().navigate(R.id.action_settingsFragment_to_consentModeSettingsFragment)
        }
        root.requireViewById<View>(R.id.settings_pro_details).setOnClickListener {
            findNavController().navigate(R.id.action_settingsFragment_to_proDetailsFragment)
        }
        root.requireViewById<View>(R.id.settings_delete_account).setOnClickListener { viewModel.onDeleteAccountClicked() }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val flags = view.requireViewById<TextView>(R.id.settings_consent_flags)
        val loading = view.requireViewById<View>(R.id.settings_loading)
        observe {
            launch { viewModel.isLoading.collect { loading.visibility = if (it) View.VISIBLE else View.GONE } }
            // Each of the three flags rebuilds the whole line from all three current values, so a
            // change in any one redraws it.
            launch { viewModel.isTermsAndConditionsAccepted.collect { flags.text = consentText() } }
            launch { viewModel.isMarketingConsentAccepted.collect { flags.text = consentText() } }
            launch { viewModel.isAnalyticalConsentAccepted.collect { flags.text = consentText() } }
            launch { viewModel.actionsChannel.collect(::onEvent) }
        }
    }

    /**
     * The flags fill the string in a fixed order: terms, marketing, analytical. For example,
     * accepted, not accepted, accepted gives the on, off and on texts.
     */
    private fun consentText(): String = getString(
        R.string.settings_consent_flags,
        mark(viewModel.isTermsAndConditionsAccepted.value),
        mark(viewModel.isMarketingConsentAccepted.value),
        mark(viewModel.isAnalyticalConsentAccepted.value),
    )

    private fun mark(accepted: Boolean) = getString(if (accepted) R.string.settings_on else R.string.settings_off)

    private fun onEvent(event: SettingsEvent) {
        when (event) {
            // Login starts with the current activity; requireActivity throws if the fragment is
            // detached when the event arrives.
            SettingsEvent.GoogleLogin -> viewModel.loginWithProvider(requireActivity(), AuthenticationProvider.GOOGLE)
            SettingsEvent.FacebookLogin -> viewModel.loginWithProvider(requireActivity(), AuthenticationProvider.FACEBOOK)
            is SettingsEvent.ProStatus -> Toast.makeText(
                requireContext(), if (event.isPro) R.string.settings_pro else R.string.settings_signed_in, Toast.LENGTH_SHORT,
            ).show()
            SettingsEvent.Authenticated -> viewModel.onAuthFinished(false)
            SettingsEvent.ConsentSettings -> findNavController().navigate(R.id.action_settingsFragment_to_consentModeSettingsFragment)
            // Dismiss pops only this screen.
            SettingsEvent.Dismiss -> findNavController().popBackStack()
            // NEW_TASK with CLEAR_TASK clears the current task before onboarding starts, so Back
            // can't return to the deleted account's screens.
            SettingsEvent.AccountDeleted -> startActivity(Intent(requireContext(), OnboardingActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }
}
