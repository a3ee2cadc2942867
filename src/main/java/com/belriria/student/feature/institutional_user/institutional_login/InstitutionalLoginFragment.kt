/*
 * Runs one screen for two flows, chosen by its arguments. onCreate seeds the view model's state
 * once: from IS_PRO for the B2C → DKT switch, or from the two tokens for the e-mail check.
 * onViewCreated binds two loading buttons and redraws the text and labels from the step and the
 * countdown together. B2C → DKT steps come from a lookup table, and the e-mail check's steps from
 * fixed choices. Effects from the view model either loop back into updateState or end the screen
 * by setting a result under REQUEST_KEY and popping the back stack.
 */
package com.belriria.student.feature.institutional_user.institutional_login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.navigation.fragment.findNavController
import app.databinding.LoadingButtonBinding
import auth.state.ButtonStyle
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import extensions.observe
import kotlinx.coroutines.flow.combine
import login.InstitutionalLoginViewModel

/**
 * The institutional login screen, opened on the public administration's e-mail check: the e-mail with the
 * sign-in link went out for the deeplink's token ([AUTH_TOKEN]); the screen counts down to a resend and waits
 * for the link's confirmation ([POLL_TOKEN]). Signed in, it goes back with INSTITUTIONAL_LOGIN_REQUEST_KEY.
 * Or opened on the B2C → DKT switch ([B2C_TO_DKT]) of the user kept aside: its steps, a Pro user's subscription
 * cancelled first, end with [B2C_TO_DKT] true (on to the DKT user) or false (on with the user kept aside).
 */
class InstitutionalLoginFragment : BaseFragment() {

    /**
     * Must be set before onCreate runs, since onCreate already calls updateState on it.
     */
    override lateinit var viewModel: InstitutionalLoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Seeds only when there is no saved state, so a recreated fragment does not call
        // updateState again. The presence of IS_PRO, not its value, picks the switch: the e-mail
        // check's arguments never contain it.
        if (savedInstanceState == null && requireArguments().containsKey(IS_PRO)) {
            // The switch starts at its first step with the user treated as signed in already, with
            // no FAQ type or tokens, and with Pro taken from the arguments.
            viewModel.updateState(null, DktLoginRequirement.LOGGED_IN_ALREADY, InstitutionalLoginStep.B2cToDktLogin,
                null, null, requireArguments().getBoolean(IS_PRO))
        } else if (savedInstanceState == null) {
            // Missing tokens reach the view model as null, because getString returns null for an
            // absent key.
            viewModel.updateState(null, null, InstitutionalLoginStep.PublicAdministrationLoginVerification,
                requireArguments().getString(AUTH_TOKEN), requireArguments().getString(POLL_TOKEN), false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.institutional_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout must contain all three ids, or these non-null assertions throw.
        val text = view.findViewById<TextView>(R.id.institutional_login_text)!!
        val primary = DataBindingUtil.bind<LoadingButtonBinding>(view.findViewById(R.id.institutional_login_primary)!!)!!
        val secondary = DataBindingUtil.bind<LoadingButtonBinding>(view.findViewById(R.id.institutional_login_secondary)!!)!!
        // Without a lifecycle owner, the bindings would not react to lifecycle-aware values.
        listOf(primary, secondary).forEach { it.lifecycleOwner = viewLifecycleOwner }
        primary.setStyle(ButtonStyle.PRIMARY)
        primary.setClickAction { viewModel.onPrimaryButtonClicked() }
        secondary.setStyle(ButtonStyle.SECONDARY)
        // Only the primary button's enabled state follows the view model; the secondary one stays
        // enabled.
        secondary.setEnabled(true)
        secondary.setClickAction { viewModel.onSecondaryButtonClicked() }
        observe {
            // combine emits again whenever either the step or the counter changes, so each
            // countdown tick relabels the primary button. For example, a counter of "42" during
            // verification formats the resend label with 42.
            combine(viewModel.stepFlow, viewModel.primaryButtonLabelParam) { step, counter -> step to counter }.collect { (step, counter) ->
                B2C_TO_DKT_STEPS[step]?.let { (textRes, primaryRes, secondaryRes) ->
                    text.setText(textRes)
                    // A step found in the table is drawn from it, and return@collect skips the
                    // e-mail check's drawing below.
                    primary.setText(getString(primaryRes))
                    // A secondary resource of 0 means no secondary button: its text is cleared and
                    // it is hidden. CancelSubscriptionSuccess, for example, shows only "continue".
                    secondary.setText(if (secondaryRes == 0) null else getString(secondaryRes))
                    secondary.root.visibility = if (secondaryRes == 0) View.GONE else View.VISIBLE
                    return@collect
                }
                // On e-mail check steps the secondary label is always "close", but it is only
                // visible on an error (see the visibility below).
                secondary.setText(getString(R.string.public_administration_close))
                // Success and error have their own texts; every other step, in practice the
                // verification, shows the "e-mail sent" text.
                text.setText(when (step) {
                    InstitutionalLoginStep.PublicAdministrationAuthSuccess -> R.string.public_administration_email_confirmed
                    is InstitutionalLoginStep.PublicAdministrationAuthError -> R.string.public_administration_email_failed
                    else -> R.string.public_administration_email_sent
                })
                primary.setText(when (step) {
                    // During verification the primary button is the resend, labelled with the
                    // counter; a null counter formats as an empty string.
                    InstitutionalLoginStep.PublicAdministrationAuthSuccess -> getString(R.string.public_administration_continue)
                    is InstitutionalLoginStep.PublicAdministrationAuthError -> getString(R.string.public_administration_contact)
                    else -> getString(R.string.public_administration_email_resend, counter.orEmpty())
                })
                secondary.root.visibility = if (step is InstitutionalLoginStep.PublicAdministrationAuthError) View.VISIBLE else View.GONE
            }
        }
        observe { viewModel.primaryButtonEnabled.collect { primary.setEnabled(it) } }
        observe { viewModel.loading.collect { primary.setLoading(it) } }
        observe {
            // Each effect is handled once, as it arrives; NavigateToLogin and any other unlisted
            // effect are ignored.
            viewModel.actionsChannel.collect { effect ->
                when (effect) {
                    is InstitutionalLoginEffect.LoginStateUpdate -> viewModel.updateState(effect.cancelSubscriptionFaqType,
                        effect.dktLoginRequirement, effect.step, effect.publicAdministrationAuthToken, null, effect.isPro)
                    InstitutionalLoginEffect.PublicAdministrationAuthSuccess -> {
                        // The empty bundle has no B2C_TO_DKT key, which the host's listener reads
                        // as a completed sign-in rather than the end of the switch.
                        parentFragmentManager.setFragmentResult(REQUEST_KEY, Bundle())
                        findNavController().popBackStack()
                    }
                    // Closes without setting a result, so the host gets no callback.
                    InstitutionalLoginEffect.Close -> findNavController().popBackStack()
                    InstitutionalLoginEffect.LoggedInAlreadyEffect, InstitutionalLoginEffect.NeedToLoginEffect, InstitutionalLoginEffect.OpenLogin -> {
                        // The result is set before popping so that the host's listener receives
                        // it. OpenLogin sends false (keep the old user); LoggedInAlreadyEffect and
                        // NeedToLoginEffect send true (go on to DKT).
                        parentFragmentManager.setFragmentResult(REQUEST_KEY, bundleOf(B2C_TO_DKT to (effect != InstitutionalLoginEffect.OpenLogin)))
                        findNavController().popBackStack()
                    }
                    is InstitutionalLoginEffect.CancelSubscriptionFaq -> showFaq(effect.type)
                    is InstitutionalLoginEffect.CancelSubscriptionFaqDismissed -> showFaq(effect.type)
                    else -> Unit
                }
            }
        }
    }

    /** How to cancel a subscription bought elsewhere; read, the screen asks whether it is done. */
    private fun showFaq(type: CancelSubscriptionFaqType) {
        // Any dismissal, whether by OK, back or an outside tap, calls
        // onCancelSubscriptionFaqClosed, so the view model always learns that the dialog is gone.
        AlertDialog.Builder(requireContext())
            .setMessage(if (type == CancelSubscriptionFaqType.IOS) R.string.b2c_to_dkt_faq_ios else R.string.b2c_to_dkt_faq_generic)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { viewModel.onCancelSubscriptionFaqClosed() }
            .show()
    }

    /**
     * Not saved in the instance state, so after a recreation the next resume is again treated as
     * the first.
     */
    private var resumedBefore = false

    /** Back on the screen (not its first showing): the login it left for may have ended. */
    override fun onResume() {
        super.onResume()
        // The first resume is the screen's initial showing and is skipped; every later one
        // notifies the view model.
        if (resumedBefore) viewModel.onResumed()
        resumedBefore = true
    }

    /**
     * REQUEST_KEY and B2C_TO_DKT must match the keys the hosting activity listens for and reads.
     */
    companion object {
        const val REQUEST_KEY = "INSTITUTIONAL_LOGIN_REQUEST_KEY"
        const val AUTH_TOKEN = "publicAdministrationAuthToken"
        const val POLL_TOKEN = "publicAdministrationPollToken"
        const val IS_PRO = "isPro"
        const val B2C_TO_DKT = "b2cToDkt"

        /** Each B2C → DKT step's text, primary and secondary (0: none) label. */
        private val B2C_TO_DKT_STEPS = mapOf(
            InstitutionalLoginStep.B2cToDktLogin to Triple(R.string.b2c_to_dkt, R.string.b2c_to_dkt_switch, R.string.b2c_to_dkt_keep),
            InstitutionalLoginStep.B2cToDktLoginSuccessLoggedInUser to Triple(R.string.b2c_to_dkt_logged_in, R.string.b2c_to_dkt_continue, 0),
            InstitutionalLoginStep.B2cToDktLoginSuccessTrialUser to Triple(R.string.b2c_to_dkt_trial, R.string.b2c_to_dkt_continue, 0),
            InstitutionalLoginStep.CancelSubscription to Triple(R.string.b2c_to_dkt_cancel, R.string.b2c_to_dkt_cancel_button, R.string.b2c_to_dkt_skip),
            InstitutionalLoginStep.CancelSubscriptionSuccess to Triple(R.string.b2c_to_dkt_cancelled, R.string.b2c_to_dkt_continue, 0),
            InstitutionalLoginStep.CancelSubscriptionError to Triple(R.string.b2c_to_dkt_cancel_failed, R.string.b2c_to_dkt_faq, R.string.b2c_to_dkt_skip),
            InstitutionalLoginStep.CancelSubscriptionReadFaqAgain to Triple(R.string.b2c_to_dkt_faq_read, R.string.b2c_to_dkt_continue, R.string.b2c_to_dkt_faq),
        )

        /** The e-mail check's arguments: the deeplink's token and the poll token of the e-mail sent. */
        fun arguments(authToken: String, pollToken: String) = bundleOf(AUTH_TOKEN to authToken, POLL_TOKEN to pollToken)

        /** The B2C → DKT switch's arguments: whether the user kept aside is Pro. */
        fun b2cToDktArguments(isPro: Boolean) = bundleOf(IS_PRO to isPro)
    }
}
