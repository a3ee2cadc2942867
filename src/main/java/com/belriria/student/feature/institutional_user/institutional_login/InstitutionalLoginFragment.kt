package com.belriria.student.feature.institutional_user.institutional_login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
 */
class InstitutionalLoginFragment : BaseFragment() {

    override lateinit var viewModel: InstitutionalLoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            viewModel.updateState(null, null, InstitutionalLoginStep.PublicAdministrationLoginVerification,
                requireArguments().getString(AUTH_TOKEN), requireArguments().getString(POLL_TOKEN), false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.institutional_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val text = view.findViewById<TextView>(R.id.institutional_login_text)!!
        val primary = DataBindingUtil.bind<LoadingButtonBinding>(view.findViewById(R.id.institutional_login_primary)!!)!!
        val secondary = DataBindingUtil.bind<LoadingButtonBinding>(view.findViewById(R.id.institutional_login_secondary)!!)!!
        listOf(primary, secondary).forEach { it.lifecycleOwner = viewLifecycleOwner }
        primary.setStyle(ButtonStyle.PRIMARY)
        primary.setClickAction { viewModel.onPrimaryButtonClicked() }
        secondary.setStyle(ButtonStyle.SECONDARY)
        secondary.setText(getString(R.string.public_administration_close))
        secondary.setClickAction { viewModel.onSecondaryButtonClicked() }
        observe {
            combine(viewModel.stepFlow, viewModel.primaryButtonLabelParam) { step, counter -> step to counter }.collect { (step, counter) ->
                text.setText(when (step) {
                    InstitutionalLoginStep.PublicAdministrationAuthSuccess -> R.string.public_administration_email_confirmed
                    is InstitutionalLoginStep.PublicAdministrationAuthError -> R.string.public_administration_email_failed
                    else -> R.string.public_administration_email_sent
                })
                primary.setText(when (step) {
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
            viewModel.actionsChannel.collect { effect ->
                when (effect) {
                    is InstitutionalLoginEffect.LoginStateUpdate -> viewModel.updateState(effect.cancelSubscriptionFaqType,
                        effect.dktLoginRequirement, effect.step, effect.publicAdministrationAuthToken, null, effect.isPro)
                    InstitutionalLoginEffect.PublicAdministrationAuthSuccess -> {
                        parentFragmentManager.setFragmentResult(REQUEST_KEY, Bundle())
                        findNavController().popBackStack()
                    }
                    InstitutionalLoginEffect.Close -> findNavController().popBackStack()
                    else -> Unit
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResumed()
    }

    companion object {
        const val REQUEST_KEY = "INSTITUTIONAL_LOGIN_REQUEST_KEY"
        const val AUTH_TOKEN = "publicAdministrationAuthToken"
        const val POLL_TOKEN = "publicAdministrationPollToken"

        /** The e-mail check's arguments: the deeplink's token and the poll token of the e-mail sent. */
        fun arguments(authToken: String, pollToken: String) = bundleOf(AUTH_TOKEN to authToken, POLL_TOKEN to pollToken)
    }
}
