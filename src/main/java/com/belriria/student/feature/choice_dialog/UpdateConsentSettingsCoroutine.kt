/*
 * Saves the user's consent choice as one settings map, giving marketing and analytical consent the
 * same flag and marking the consent request as shown. It shows the given button loading state
 * while the update runs and routes failures to updateConsentSettingsOnError.
 */
package com.belriria.student.feature.choice_dialog

import app.feature.languagechooser.ScreenActionCallback1
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import choicedialog.ButtonLoadingState
import usersettings.LessonIntroType

internal suspend fun ChoiceViewModelImpl.updateConsentUserSettings(
    extrasVar: Boolean,
    loadingState: ButtonLoadingState
) {
    userSettingsRepository.updateSettings(
        mapOf(
            LessonIntroType.MARKETING_CONSENT_ACCEPTED to extrasVar,
            LessonIntroType.ANALYTICAL_CONSENT_ACCEPTED to extrasVar,
            LessonIntroType.CONSENT_MODE_REQUEST_SHOWN to true,
        )
    )
        .onStart { loadingStateFlow.value = loadingState }.collectWithHandler(
            onError = { errorData -> updateConsentSettingsOnError(extrasVar, loadingState, errorData) }

        )
        .onCompletion {
            // This runs whether the flow ended normally or with an error, so the button always
            // returns to not loading.
            loadingStateFlow.value = ButtonLoadingState.NOT_LOADING
        }
        .collectLatest {
            ScreenActionCallback1(this, 3).invoke(Unit)
        }
}
