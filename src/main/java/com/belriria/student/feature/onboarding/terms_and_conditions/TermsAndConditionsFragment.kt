/*
 * Shows the terms sheet as a bottom sheet whose checkboxes each forward a toggle to the view
 * model, while two sections get their text and one tappable link from the terms type. The type
 * comes from the navigation arguments in onCreate and is held by the view model. Its flow is
 * collected in onViewCreated to rebind both sections, so a type change redraws them. The binding
 * exists only between onCreateView and onDestroyView, and any code that reads it through !! must
 * run inside that window. Actions the view model emits are handed to the action handler.
 */
package com.belriria.student.feature.onboarding.terms_and_conditions

import android.os.Bundle
import app.chatbot.callbacks.NavigationClickListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.navigation.fragment.navArgs
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseBottomSheetDialogFragment
import app.databinding.TermsAndConditionsBinding
import extensions.observe
import link.TermsLink
import termsandconditions.TermsAndConditionsArgs
import termsandconditions.TermsAndConditionsViewModel
import text.TextLinks

class TermsAndConditionsFragment : BaseBottomSheetDialogFragment() {

    companion object {
        /**
         * Uses the public-administration text and link for PUBLIC_ADMINISTRATION and the default
         * pair for any other type, and a tap on the link reports the terms click to the view
         * model. It reads the binding with !!, so it throws if called after onDestroyView.
         */
        private fun TermsAndConditionsFragment.bindFirstSection(type: TermsAndConditionsType) {
            TextLinks.bind(
                view = currentBinding!!.ninthCheckbox.titleView,
                text = getString(if (type == TermsAndConditionsType.PUBLIC_ADMINISTRATION) R.string.terms_and_conditions_first_section_public else R.string.terms_and_conditions_first_section),
                links = listOf(
                    TermsLink(
                        urlPostfix = getString(if (type == TermsAndConditionsType.PUBLIC_ADMINISTRATION) R.string.terms_and_conditions_first_section_link_public else R.string.terms_and_conditions_first_section_link),
                        onLinkClicked = { viewModel.onTermsAndConditionClicked() }
                    )
                )
            )
        }

        /**
         * Makes the same type choice as the first section, but sets the fifth checkbox's title,
         * and its link reports a privacy policy click.
         */
        private fun TermsAndConditionsFragment.bindSecondSection(type: TermsAndConditionsType) {
            TextLinks.bind(
                view = currentBinding!!.fifthCheckbox.titleView,
                text = getString(if (type == TermsAndConditionsType.PUBLIC_ADMINISTRATION) R.string.terms_and_conditions_second_section_public else R.string.terms_and_conditions_second_section),
                links = listOf(
                    TermsLink(
                        urlPostfix =  getString(if (type == TermsAndConditionsType.PUBLIC_ADMINISTRATION) R.string.terms_and_conditions_second_section_link_public else R.string.terms_and_conditions_second_section_link),
                        onLinkClicked = { viewModel.onPrivacyPolicyClicked() }
                    )
                )
            )
        }
    }

    private val args: TermsAndConditionsArgs by navArgs()

    private var currentBinding: TermsAndConditionsBinding? = null

    /**
     * Read in onCreate, so it must be assigned before that runs, since reading an unassigned
     * lateinit throws.
     */
    override lateinit var viewModel: TermsAndConditionsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Done once per fragment instance, before the view and its collectors are created.
        viewModel.setTermsAndConditionsType(args.type)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DataBindingUtil.inflate<TermsAndConditionsBinding>(
            inflater,
            R.layout.terms_and_conditions,
            container,
            false
        ).also {
            currentBinding = it
        }

        binding.setViewModel(viewModel)
        // Bound expressions follow the view's lifecycle rather than the fragment's, which outlives
        // the view, so observed values stop updating the layout once the view is destroyed.
        binding.setLifecycleOwner(viewLifecycleOwner)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the destroyed view's binding, since the fragment itself can outlive its view.
        currentBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Two separate collectors read the same type flow, and each rebinds its own section every
        // time a type is emitted.
        observe { viewModel.termsAndConditionsType.collect { bindFirstSection(it) } }
        observe { viewModel.termsAndConditionsType.collect { bindSecondSection(it) } }
        currentBinding!!.fifthCheckbox.checkbox.setOnClickListener { viewModel.togglePrivacyPolicy() }
        currentBinding!!.ninthCheckbox.checkbox.setOnClickListener { viewModel.toggleTermsAndConditions() }
        currentBinding!!.sixthCheckbox.checkbox.setOnClickListener { viewModel.toggleMarketingConsent() }
        currentBinding!!.extraCheckbox.checkbox.setOnClickListener { viewModel.toggleAnalyticalConsent() }
        // The agree-all row answers taps both on its checkbox and on the whole row.
        currentBinding!!.subtitleCheckbox.checkbox.setOnClickListener { viewModel.toggleAgreeAll() }
        currentBinding!!.subtitleCheckbox.root.setOnClickListener { viewModel.toggleAgreeAll() }
        // The sheet has one button (the binding's loading button); it continues.
        currentBinding!!.loadingButton.root.setOnClickListener(NavigationClickListener(this, 1))
        // Each action the view model sends is passed to a handler tied to this fragment.
        observe { viewModel.actions.collect(TermsAndConditionsActionHandler(this@TermsAndConditionsFragment)) }
    }

}
