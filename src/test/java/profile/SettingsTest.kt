/*
 * Tests two view models on the user component against the backend.
 * ConsentModeSettingsViewModelImpl shows an items list of an Analytical switch, a MENU header and
 * a Marketing switch; switch changes stay local until save, which writes them through and emits
 * StreakAction.Open. LeaveReviewViewModelImpl enables sending once a description is set, then
 * tracks a review event carrying the user's id and emits its closing actions. Each test records
 * the actions or errors flow before driving the model, and opens a fresh consent view model to see
 * what a new screen reads.
 */
package profile

import analytics.BasicReviewEvent
import analytics.LessonReviewEvent
import analytics.LogAnalytics
import analytics.ReviewRating
import app.consent.settings.ConsentModeSettingsViewModelImpl
import app.consent.settings.StreakAction
import com.belriria.student.feature.analytics.leave_review.LeaveReviewAction
import com.belriria.student.feature.analytics.leave_review.LeaveReviewViewModelImpl
import com.belriria.student.feature.analytics.leave_review.ReviewType
import crash.LogCrashReporter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settingslist.SettingsHeader
import settingslist.SettingsSection
import settingslist.SwitchSettingsItem
import usersettings.LessonIntroType

@RunWith(RobolectricTestRunner::class)
class SettingsTest : ProfileTestSupport() {
    /**
     * A getter, so it reads the component of the current test's app.
     */
    private val settings get() = app.component.user.userSettingsRepository

    /**
     * A fresh instance on each call shows only what has been stored, never another instance's
     * unsaved switches.
     */
    private fun consentViewModel() = ConsentModeSettingsViewModelImpl(LogCrashReporter(), userRepository, settings)

    @Test
    fun savedConsentsPersistAndUnsavedSwitchesDoNot() {
        signIn()
        // Analytical is set on the stored user first, so the first switch being checked tells that
        // a new screen has read the user.
        runBlocking { userRepository.saveUserSession(userRepository.getCurrentUser().copy(isAnalyticalConsentAccepted = true)) }
        // The screen has read the user's consents once its analytical switch is on.
        fun ConsentModeSettingsViewModelImpl.loaded() = items.awaitValue { (it.firstOrNull() as? SwitchSettingsItem)?.isChecked == true }
        val viewModel = consentViewModel()
        val actions = viewModel.actions.record()
        viewModel.loaded()
        // The Marketing change shows at index 2 of this model's items, but a newly opened screen
        // still shows it off, so it is not stored before save.
        viewModel.onItemSwitchStateChanged(SwitchSettingsItem.Marketing(false), true)
        viewModel.items.awaitValue { (it[2] as SwitchSettingsItem).isChecked }
        assertFalse((consentViewModel().loaded()[2] as SwitchSettingsItem).isChecked)

        // Analytical is turned off, and the save stores both pending changes and emits
        // StreakAction.Open as the only action.
        viewModel.onItemSwitchStateChanged(SwitchSettingsItem.Analytical(true), false)
        viewModel.onSaveButtonClicked()
        awaitMain { actions == listOf(StreakAction.Open) }
        assertFalse(viewModel.isLoading.value)

        // The reopened screen lists Analytical off, the MENU header, then Marketing on, so the
        // Marketing switch made before the save was kept as well.
        assertEquals(
            listOf(SwitchSettingsItem.Analytical(false), SettingsHeader(SettingsSection.MENU), SwitchSettingsItem.Marketing(true)),
            consentViewModel().items.awaitValue { (it.getOrNull(2) as? SwitchSettingsItem)?.isChecked == true },
        )
        // A loose check that the backend's settings now mention the analytical consent.
        assertTrue(runBlocking { app.component.user.userApi.getUserSettings() }.toString().contains("analytical"))
        // The marketing consent is also written to the local user settings repository.
        assertTrue(runBlocking { settings.getBoolean(LessonIntroType.MARKETING_CONSENT_ACCEPTED, false).first() })
    }

    @Test
    fun aFailedSaveShowsTheErrorWithARetryAndKeepsTheScreen() {
        // Nobody is signed in yet, so this save fails.
        val viewModel = consentViewModel()
        val actions = viewModel.actions.record()
        val errors = viewModel.errors.record()
        viewModel.onItemSwitchStateChanged(SwitchSettingsItem.Analytical(false), true)
        viewModel.onSaveButtonClicked()
        awaitMain { errors.size == 1 }
        assertTrue(actions.isEmpty())
        // The failure emits one error and no action, and ends the loading.
        assertFalse(viewModel.isLoading.value)

        signIn()
        // After sign-in the error's retry repeats the save, which now succeeds; the !! fails if
        // the error comes with no retry.
        errors.single().retry!!()
        awaitMain { actions == listOf(StreakAction.Open) }
    }

    @Test
    fun aReviewIsTrackedThenThePageClosesWithThanksAndTheRatePrompt() {
        val user = signIn()
        val analytics = app.component.user.analytics as LogAnalytics
        val viewModel = LeaveReviewViewModelImpl(LogCrashReporter(), userRepository, analytics)
        val events = viewModel.events.record()
        // awaitValue with a predicate that is always true just returns the current value after one
        // pump, which is false while no description is set.
        assertFalse(viewModel.isSendEnabled.awaitValue { true })
        viewModel.description.value = "Nice"
        viewModel.isSendEnabled.awaitValue { it }
        // The rating is replaced, not combined: the tracked event below carries LIKE, the last
        // choice.
        viewModel.dislike()
        viewModel.like()
        viewModel.sendReview()
        // Sending emits ClosePage, ShowThanks and ShowRateApp in that order.
        awaitMain { events == listOf(LeaveReviewAction.ClosePage, LeaveReviewAction.ShowThanks, LeaveReviewAction.ShowRateApp) }
        assertEquals(BasicReviewEvent(ReviewRating.LIKE, "Nice", user.id.toString()), analytics.tracked.last())

        // After switching to a lesson review with no description, sending is still expected to
        // track an event, LessonReviewEvent, with lesson 3 and the LIKE chosen earlier.
        viewModel.setType(ReviewType.Lesson(3))
        viewModel.description.value = null
        viewModel.sendReview()
        awaitMain { analytics.tracked.last() is LessonReviewEvent }
        assertEquals(LessonReviewEvent(ReviewRating.LIKE, null, user.id.toString(), 3), analytics.tracked.last())
    }
}
