/*
 * Shows the third-party login sheet as a list of auth buttons from the view model. Button clicks
 * go back to the view model, which answers with actions that the action handler turns into
 * fragment results. The login type from the navigation arguments is passed to the view model in
 * onCreate, and the button list follows that type. The binding lives only between onCreateView and
 * onDestroyView.
 */
package com.belriria.student.feature.onboarding.third_party_login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseBottomSheetDialogFragment
import com.belriria.student.model.user.AuthenticationProvider
import app.databinding.ThirdPartyLoginBinding
import decoration.SpacingItemDecoration
import diff.DiffCallback
import extensions.observe
import list.MvvmListAdapter
import list.bindAdapter
import thirdpartylogin.ThirdPartyLoginArgs
import thirdpartylogin.ThirdPartyLoginViewModel

class ThirdPartyLoginFragment: BaseBottomSheetDialogFragment() {

    /**
     * Posts the provider under the login request key on the parent's fragment manager, and an
     * earlier undelivered result with the same key is replaced.
     */
    fun sendLoginResult(
        type: AuthenticationProvider,
    ) {
        val bundle = bundleOf("THIRD_PARTY_LOGIN_TYPE" to type)
        parentFragmentManager.setFragmentResult("THIRD_PARTY_LOGIN_REQUEST_KEY", bundle)
    }

    private var currentBinding: ThirdPartyLoginBinding? = null

    override lateinit var viewModel: ThirdPartyLoginViewModel

    private val args: ThirdPartyLoginArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the type that decides which buttons the view model builds, before any view exists.
        viewModel.setThirdPartyLoginType(args.thirdPartyLoginType)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding =
            DataBindingUtil.inflate<ThirdPartyLoginBinding>(
                inflater,
                R.layout.third_party_login,
                container,
                false
            )
                .also { currentBinding = it }

        binding.setViewModel(viewModel)
        binding.setLifecycleOwner(viewLifecycleOwner)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        currentBinding = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter collects authButtons in the view's lifecycle scope and sends each item click
        // to onAuthButtonClicked.
        currentBinding!!.recyclerView.apply {
            bindAdapter(
                scope = viewLifecycleOwner.lifecycleScope,
                items = viewModel.authButtons,
                adapter = MvvmListAdapter(DiffCallback(), { viewModel.onAuthButtonClicked(it) }, view = AuthButtonBinder)
            )
            addItemDecoration(SpacingItemDecoration(1, 8))
        }

        observe { viewModel.actions.collect(ThirdPartyLoginActionHandler(this@ThirdPartyLoginFragment)) }
        // authButtons is collected here a second time, apart from the adapter's own collection.
        observe { viewModel.authButtons.collect(ThirdPartyLoginButtonsCollector(this@ThirdPartyLoginFragment)) }
    }
}
