/*
 * Drives onboarding sheet view models directly, with no views, against the test component's
 * repository, authenticator and analytics. It covers terms and consents, organisation login,
 * third-party buttons, DKT offboarding, the story intro stages, the parent gate and the consent
 * choice dialog. Each test subscribes through collected, calls handlers in the order a user would,
 * and polls with await until the expected emission or stored state shows. The collected lists keep
 * filling in the background, so order is asserted only after await has seen the last expected
 * item.
 */
package user.onboarding

import analytics.AnalyticsEvent
import app.elmenia.ElmeNiaAction
import app.elmenia.ElmeNiaViewModel
import analytics.LogAnalytics
import com.belriria.student.feature.onboarding.terms_and_conditions.TermsAndConditionsType
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import migration.LegacyMigrator
import onboarding.organizationlogin.OrganizationLoginViewModelImpl
import onboarding.organizationlogin.StreakAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import termsandconditions.TermsAndConditionsAction
import termsandconditions.TermsAndConditionsViewModelImpl
import user.UserTestSupport
import user.await

/** A29 (terms and consent sheet) and A31 (organisation login form), over the component's services. */
@OptIn(DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class SheetsTest : UserTestSupport() {

    /**
     * The collector starts on Dispatchers.Unconfined, so it subscribes at once in the calling
     * thread, before the test triggers anything. Emissions that come later from other threads land
     * in a synchronized list. That list is returned while it is still being filled, and tests read
     * it by polling.
     */
    private fun <T> collected(flow: Flow<T>): List<T> {
        val items = java.util.Collections.synchronizedList(mutableListOf<T>())
        GlobalScope.launch(Dispatchers.Unconfined) { flow.collect { items += it } }
        return items
    }

    /**
     * The four URL strings follow the repository. The public-administration test below expects the
     * fourth one to be opened for the privacy policy.
     */
    private fun terms() = TermsAndConditionsViewModelImpl(
        app.component.crashReporter, user.userRepository, "https://tac", "https://pp", "https://pa-tac", "https://pa-pp", user.analytics,
    )

    @Test
    fun acceptedTermsAndConsentsAreSavedOnTheUserBeforeContinue() {
        runBlocking { LegacyMigrator(user.userRepository).migrate() }
        val viewModel = terms()
        val actions = collected(viewModel.actions)
        val button = collected(viewModel.buttonState)
        viewModel.toggleTermsAndConditions()
        // Ticking only the terms leaves the button off. It is awaited to be on only after privacy
        // and marketing are ticked as well.
        await { button.lastOrNull() == false }
        viewModel.togglePrivacyPolicy()
        viewModel.toggleMarketingConsent()
        await { button.lastOrNull() == true }

        viewModel.onContinueButtonClicked()
        await { TermsAndConditionsAction.Continue in actions }
        // Analytical consent is never toggled, so it stays false while the three ticked consents
        // are saved. The logged analytics must also hold at least one Event.
        val saved = runBlocking { user.userRepository.getCurrentUser() }
        assertTrue(saved.isTermsAndConditionsAccepted && saved.isPrivacyPolicyAccepted && saved.isMarketingConsentAccepted)
        assertFalse(saved.isAnalyticalConsentAccepted)
        assertTrue((user.analytics as LogAnalytics).tracked.any { it is AnalyticsEvent.Event })
    }

    @Test
    fun publicAdministrationTermsOpenTheirOwnPagesAndSaveNothing() {
        runBlocking { LegacyMigrator(user.userRepository).migrate() }
        val viewModel = terms()
        val actions = collected(viewModel.actions)
        // With the public-administration type, the privacy click is the first action and carries
        // the fourth URL. Continuing then emits Continue without storing the terms acceptance.
        viewModel.setTermsAndConditionsType(TermsAndConditionsType.PUBLIC_ADMINISTRATION)
        viewModel.onPrivacyPolicyClicked()
        viewModel.onContinueButtonClicked()
        await { TermsAndConditionsAction.Continue in actions }
        assertEquals(TermsAndConditionsAction.OpenUrl("https://pa-pp"), actions.first())
        assertFalse(runBlocking { user.userRepository.getCurrentUser() }.isTermsAndConditionsAccepted)
    }

    @Test
    fun organizationLoginGoesBackSignedInOrShowsTheCredentialError() {
        val viewModel = OrganizationLoginViewModelImpl(app.component.crashReporter, user.userRepository, user.authenticator)
        val actions = collected(viewModel.actions)
        // The wrong password sets the credential error and ends loading without emitting any
        // action. That is why the list later holds exactly HideKeyboard then Back, both from the
        // second attempt.
        viewModel.setUserName("ACME")
        viewModel.setPassword("wrong")
        viewModel.onLoginButtonClicked()
        await { viewModel.credentialErrorMessage.value != null }
        assertFalse(viewModel.isLoading.value)

        viewModel.setPassword("acme-2024")
        viewModel.onLoginButtonClicked()
        await { StreakAction.Back in actions }
        assertEquals(listOf(StreakAction.HideKeyboard, StreakAction.Back), actions.toList())
        assertTrue(runBlocking { user.userRepository.getCurrentUser() }.isOrganizationMember)
    }

    @Test
    fun thirdPartySheetOffersTheButtonsOfItsPlaceAndHandsBackTheProvider() {
        // The supplier passed last returns "hu". Under it the default buttons include both DKT and
        // ORGANIZATION, and switching the type to StudyPlan drops ORGANIZATION.
        val viewModel = com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginViewModelImpl(
            app.component.crashReporter, user.userRepository, user.analytics, javax.inject.Provider { "hu" },
        )
        val actions = collected(viewModel.actions)
        // This is a lambda, so each call re-reads the current button list.
        val types = { viewModel.authButtons.value.map { it.type } }
        assertTrue(auth.state.AuthButtonType.DKT in types() && auth.state.AuthButtonType.ORGANIZATION in types())
        viewModel.setThirdPartyLoginType(com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginType.StudyPlan)
        await { auth.state.AuthButtonType.ORGANIZATION !in types() }

        // Google is picked from the buttons still shown, then the sheet is dismissed. Those two
        // actions must be the only ones and arrive in that order.
        viewModel.onAuthButtonClicked(viewModel.authButtons.value.first { it.type == auth.state.AuthButtonType.GOOGLE })
        viewModel.onDismiss()
        await { actions.size == 2 }
        assertEquals(
            listOf(com.belriria.student.feature.onboarding.third_party_login.StreakAction.Google,
                com.belriria.student.feature.onboarding.third_party_login.StreakAction.Dismiss),
            actions.toList(),
        )
    }

    @Test
    fun dktOffboardingContinuesOrLogsOutAndNavigates() {
        // Signs in as a trial user and collects the login to its end, so a session exists for the
        // offboarding to end.
        val signedIn = runBlocking { user.authenticator.loginAsTrial(null, true, true, false, true).collect {} }
        val viewModel = feature.dktoffboarding.DktOffboardingViewModelImpl(app.component.crashReporter, user.userRepository)
        val actions = collected(viewModel.actionEvents)
        // The primary button emits Continue. The secondary button emits Navigate and leaves the
        // user logged out, so Continue comes first.
        viewModel.onPrimaryButtonClicked()
        viewModel.onSecondaryButtonClicked()
        await { feature.dktoffboarding.OffboardingEvent.Navigate in actions }
        assertEquals(feature.dktoffboarding.OffboardingEvent.Continue, actions.first())
        assertFalse(runBlocking { user.userRepository.observeIsLoggedIn().first() })
    }

    @Test
    fun storyIntroLeadsToTheKidsPageOrTheLessonOfTheSetting() {
        runBlocking { LegacyMigrator(user.userRepository).migrate() }
        val viewModel = ElmeNiaViewModel(app.component.crashReporter, user.userRepository, user.appSettingsRepository)
        val actions = collected(viewModel.actions)
        val stages = com.belriria.student.feature.onboarding.story_intro.ElmeNiaStage.entries
        // From the third stage with the migrated user, continuing jumps to the fifth stage and
        // skips the fourth.
        viewModel.setStage(stages[2])
        viewModel.onContinueButtonClicked()
        await { actions.isNotEmpty() }
        assertEquals(ElmeNiaAction.StageChanged(stages[4]), actions.last())

        // Saving level -1 changes where the same third stage leads: the next click yields the
        // fourth stage instead of the fifth.
        runBlocking { user.userRepository.saveUserSession(user.userRepository.getCurrentUser().copy(currentLevel = -1)) }
        viewModel.onContinueButtonClicked()
        await { actions.size == 2 }
        assertEquals(ElmeNiaAction.StageChanged(stages[3]), actions.last())
        // From the fourth stage, continuing opens the onboarding lesson rather than another stage.
        viewModel.setStage(stages[3])
        viewModel.onContinueButtonClicked()
        await { actions.size == 3 }
        assertEquals(ElmeNiaAction.LessonNavigation(com.belriria.student.model.core.LessonType.ONBOARDING_LESSON), actions.last())
    }

    @Test
    fun parentGateWantsTheSpelledDigitsReversed() {
        val viewModel = bravofen.BravoFenViewModelImpl(app.component.crashReporter, user.userRepository, user.resourceProvider)
        val results = collected(viewModel.observeActions())
        val words = listOf("one", "two", "three", "four", "five", "six", "seven", "eight", "nine")
        // Takes the text after the second ": " and maps each spelled word to its position in words
        // plus one. For "three, one, eight" that gives 3, 1, 8, and the answer typed below is "8,
        // 1, 3". A word missing from the list would map to 0.
        val digits = viewModel.taskDescription.value.substringAfter(": ").substringAfter(": ").split(", ").map { words.indexOf(it) + 1 }
        // "1234" is a wrong answer, so showError must come up before the reversed digits are
        // tried.
        viewModel.answer.value = "1234"
        viewModel.onContinueClicked()
        await { viewModel.showError.value }
        viewModel.answer.value = digits.reversed().joinToString(", ")
        viewModel.onContinueClicked()
        await { bravofen.BravoFenResult.Success in results }
    }

    @Test
    fun consentChoiceSavesBothConsentsOrShowsTheErrorWithRetry() {
        val viewModel = com.belriria.student.feature.choice_dialog.ChoiceViewModelImpl(app.component.crashReporter, user.userRepository, user.userSettingsRepository)
        val events = collected(viewModel.events)
        val errors = collected(viewModel.errors)
        // With no login yet in this test, the click fails: an error carrying a retry is emitted
        // and the button returns to NOT_LOADING.
        viewModel.onPrimaryButtonClick()
        await { errors.isNotEmpty() }
        assertEquals(choicedialog.ButtonLoadingState.NOT_LOADING, viewModel.buttonLoadingState.value)

        // After a trial login, the first error's retry repeats the save. This time it emits
        // ConsentUpdated and stores both consent settings as true.
        runBlocking { user.authenticator.loginAsTrial(null, true, true, false, true).first() }
        errors.first().retry!!.invoke()
        await { com.belriria.student.feature.choice_dialog.StreakAction.ConsentUpdated in events }
        for (key in listOf(usersettings.LessonIntroType.MARKETING_CONSENT_ACCEPTED, usersettings.LessonIntroType.ANALYTICAL_CONSENT_ACCEPTED)) {
            assertTrue(runBlocking { user.userSettingsRepository.getBoolean(key, false).first() })
        }
    }
}
