package com.belriria.student.feature.onboarding.terms_and_conditions

import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.flow.FlowCollector
import termsandconditions.TermsAndConditionsAction

/**
 * Opens a terms page in the browser, or, on Continue, tells the host (result TERMS_AND_CONDITIONS_REQUEST_KEY,
 * with the type accepted) and closes the sheet.
 */
class TermsAndConditionsActionHandler(private val fragment: TermsAndConditionsFragment) : FlowCollector<TermsAndConditionsAction> {
    override suspend fun emit(value: TermsAndConditionsAction) {
        when (value) {
            is TermsAndConditionsAction.OpenUrl -> fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(value.url)))
            TermsAndConditionsAction.Continue -> {
                fragment.parentFragmentManager.setFragmentResult(
                    "TERMS_AND_CONDITIONS_REQUEST_KEY",
                    bundleOf("TERMS_AND_CONDITIONS_TYPE" to fragment.viewModel.termsAndConditionsType.value),
                )
                fragment.findNavController().popBackStack()
            }
        }
    }
}
