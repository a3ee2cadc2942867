/*
 * Drives the sales view model through both of its modes against BillingTestSupport's backend,
 * billing repository and store. Actions are recorded from the view model's action flow. Its work
 * runs on an IO scope, so each step polls with awaitUntil before asserting. The first test takes a
 * free user from the trial offer through a purchase and a restore to a plain subscription. The
 * second checks a preloaded offer, an empty restore, the terms link and closing.
 */
package sales

import analytics.AnalyticsEvent
import analytics.LogAnalytics
import app.billing.BillingTestSupport
import com.belriria.student.feature.billing.info.InfoType
import com.belriria.student.model.billing.sales.SalesInfo
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import crash.LogCrashReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import notification.NotificationRepositoryImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import subscription.SubscriptionRepositoryImpl

/** The sales page (A65) over the backend's sales offer, the billing repository and the stand-in store. */
@RunWith(RobolectricTestRunner::class)
class SalesViewModelTest {
    private val support = BillingTestSupport()
    private val analytics = LogAnalytics()
    /**
     * The two URLs are what the terms and privacy clicks hand back as OpenUrl actions, as the
     * second test checks for terms.
     */
    private val viewModel = SalesViewModelImpl(
        LogCrashReporter(), support.userRepository, support.repository, SubscriptionRepositoryImpl(support.productApi),
        NotificationRepositoryImpl(support.apiClient), CoroutineScope(Dispatchers.IO),
        "https://terms.example", "https://privacy.example", analytics,
    )
    private val actions = support.record(viewModel.actions)

    @After
    fun tearDown() = support.close()

    @Test
    fun aFreeUserIsOfferedTheTrialUntilBuyingThenTheSubscription() {
        viewModel.setMode(SalesMode.FetchByPosition(SalesPosition.LOCKED_CONTENT))
        // The offer and its analytics event arrive separately, so both must be present before
        // either is checked.
        support.awaitUntil("the offer") { viewModel.salesInfo.value != null && analytics.tracked.isNotEmpty() }
        assertEquals(SalesInfo(SalesPosition.LOCKED_CONTENT, userHasTrial = true, storeId = "playstore_01_1_s_001_dif"), viewModel.salesInfo.value)
        assertEquals(AnalyticsEvent.SalesShown(AnalyticsEvent.SalesShown.Source.LOCKED, true), analytics.tracked.single())

        viewModel.onBecomeProButtonClicked()
        support.awaitUntil("the trial") { actions.isNotEmpty() }
        assertEquals(SalesAction.StartTrial(SalesPosition.LOCKED_CONTENT), actions.single())

        // The store sells the base subscription once a test approved it; the backend learns of it on restore.
        runBlocking {
            support.repository.loadProducts(SalesPosition.SHOP)
            support.account.approveNextPurchase()
            // toList collects the purchase flow until it completes, so the purchase has finished
            // before restore is clicked.
            support.repository.launchPurchase(support.activity(), "playstore_01_1_s_001_dif").toList()
        }
        viewModel.onRestorePurchaseButtonClicked()
        support.awaitUntil("the restore") { actions.size == 2 }
        assertEquals(SalesAction.Info(InfoType.RestorePurchaseSuccess(listOf("playstore_01_1_s_001_dif"))), actions.last())

        // After the purchase, the new offer starts a subscription rather than a trial.
        viewModel.setMode(SalesMode.FetchByPosition(SalesPosition.WEEKEND))
        support.awaitUntil("the new offer") { viewModel.salesInfo.value?.salesPosition == SalesPosition.WEEKEND }
        viewModel.onBecomeProButtonClicked()
        support.awaitUntil("the subscription") { actions.size == 3 }
        assertEquals(SalesAction.Subscribe(SalesPosition.WEEKEND), actions.last())
    }

    @Test
    fun aPreloadedOfferMarksItsNotificationAndRestoreFindsNothing() {
        // A preloaded offer is shown without a fetch. Its notificationId of 42 is what the
        // backend's routes must record as opened.
        viewModel.setMode(SalesMode.Preloaded(SalesInfo(SalesPosition.NO_MORE_TIME, userHasTrial = false, notificationId = 42L)))
        support.awaitUntil("the notification") { support.routes.openedNotifications(support.token) == listOf(42L) }
        assertEquals(AnalyticsEvent.SalesShown(AnalyticsEvent.SalesShown.Source.TIMER_EXPIRED, false), analytics.tracked.single())

        viewModel.onRestorePurchaseButtonClicked()
        // Waiting on isLoading as well means the restore has finished, not just posted its result.
        support.awaitUntil("the restore") { actions.isNotEmpty() && !viewModel.isLoading.value }
        assertEquals(SalesAction.Info(InfoType.RestorePurchaseError("No purchase to restore")), actions.single())

        viewModel.onTermsAndConditionsClicked()
        viewModel.onCloseClicked()
        support.awaitUntil("the close") { actions.size == 3 }
        // drop(1) skips the restore's Info action, which leaves the terms link and the dismissal
        // in click order.
        assertEquals(listOf(SalesAction.OpenUrl("https://terms.example"), SalesAction.Dismiss), actions.drop(1))
        assertEquals(AnalyticsEvent.SalesScreen(AnalyticsEvent.SalesScreen.Action.SALES_SCREEN_CLOSE), analytics.tracked.last())
    }
}
