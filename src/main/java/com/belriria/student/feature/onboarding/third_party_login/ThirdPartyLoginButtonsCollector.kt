package com.belriria.student.feature.onboarding.third_party_login

import auth.model.AuthButton
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.flow.FlowCollector

/** Opens the sheet fully whenever its buttons change, so every login button is in view. */
class ThirdPartyLoginButtonsCollector(private val fragment: ThirdPartyLoginFragment) : FlowCollector<List<AuthButton>> {
    override suspend fun emit(value: List<AuthButton>) {
        (fragment.dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
