/*
 * Passes a failed consent update to handleUpdateConsentError with the same flag and loading state;
 * the error data is not passed on.
 */
package com.belriria.student.feature.choice_dialog

import choicedialog.ButtonLoadingState

internal suspend inline fun ChoiceViewModelImpl.updateConsentSettingsOnError(
    extrasVar: Boolean,
    loadingState: ButtonLoadingState,
    it: ErrorData
) {
    handleUpdateConsentError(
        extrasVar,
        loadingState,
    )
}
