/*
 * A bottom sheet that collects an organisation code and a password and sends each edit to
 * OrganizationLoginViewModel, which decides loading, enablement and errors. onCreateView inflates
 * the binding and keeps it until onDestroyView. onViewCreated sets up the inputs and the button,
 * then observes the view model's flows within the view's lifecycle. What happens after a login is
 * left to ActionSubscriber, which starts alongside the other observers.
 */
package com.belriria.student.feature.onboarding.organization_login

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import auth.state.ButtonStyle
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseBottomSheetDialogFragment
import extensions.observe
import keyboard.KeyboardManager
import onboarding.organizationlogin.ActionSubscriber
import onboarding.organizationlogin.OrganizationLoginViewModel

/**
 * The organisation login sheet: organisation code and password; signed in, it goes back with the
 * USER_CREDENTIALS result (ActionSubscriber).
 */
class OrganizationLoginFragment : BaseBottomSheetDialogFragment() {

    /**
     * Not created here; it must be set before onViewCreated runs, or lateinit access throws.
     */
    override lateinit var viewModel: OrganizationLoginViewModel
    lateinit var keyboardManager: KeyboardManager

    private var currentBinding: OrganizationLoginBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    val binding: OrganizationLoginBinding get() = currentBinding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        OrganizationLoginBinding.inflate(inflater, container, false).also { currentBinding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the sheet holds no views after they are destroyed.
        currentBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            // The included data-binding layouts get the view's lifecycle owner, so their bindings
            // observe live values only while the view exists.
            listOf(inputLayout, passwordLayout, loginButton).forEach { it.lifecycleOwner = viewLifecycleOwner }
            inputLayout.setTitle(getString(R.string.organization_login_code))
            passwordLayout.setTitle(getString(R.string.organization_login_password))
            passwordLayout.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            // Null text becomes an empty string, so the view model always receives a string,
            // including after the field is cleared.
            inputLayout.input.doAfterTextChanged { viewModel.setUserName(it?.toString().orEmpty()) }
            passwordLayout.input.doAfterTextChanged { viewModel.setPassword(it?.toString().orEmpty()) }
            loginButton.setText(getString(R.string.organization_login_button))
            loginButton.setStyle(ButtonStyle.PRIMARY)
            loginButton.setClickAction { viewModel.onLoginButtonClicked() }
        }
        // The credential error is shown under the password field, and a null message hides it.
        observe { viewModel.credentialErrorMessage.collect { binding.passwordLayout.setErrorText(it); binding.passwordLayout.setShowError(it != null) } }
        observe { viewModel.isLoading.collect { binding.loginButton.setLoading(it) } }
        observe { viewModel.isLoginEnabled.collect { binding.loginButton.setEnabled(it) } }
        // ActionSubscriber receives the fragment itself and handles the view model's actions for
        // as long as the view lives.
        observe { ActionSubscriber(this@OrganizationLoginFragment).subscribe() }
    }
}
