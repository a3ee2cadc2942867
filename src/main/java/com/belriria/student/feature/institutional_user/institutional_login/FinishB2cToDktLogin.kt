/*
 * Finishes the B2C-to-DKT login by waiting for the first non-null login requirement and sending
 * the matching effect, either LoggedInAlreadyEffect or NeedToLoginEffect.
 */
package com.belriria.student.feature.institutional_user.institutional_login

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

internal class FinishB2cToDktLogin(private val viewModel: InstitutionalLoginViewModelImpl) {

    suspend fun run() {
        viewModel.getActionsFlow().send(when (viewModel.getDktLoginRequirement().filterNotNull().first()) {
            DktLoginRequirement.LOGGED_IN_ALREADY -> InstitutionalLoginEffect.LoggedInAlreadyEffect
            DktLoginRequirement.NEED_TO_LOGIN -> InstitutionalLoginEffect.NeedToLoginEffect
        })
    }
}
