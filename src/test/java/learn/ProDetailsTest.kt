/*
 * Checks the pro details view model's two buttons for a user who is already pro: managing the
 * subscription and restoring a purchase. Each case goes through viewModel, which writes the
 * Backend server's URL into the app's preferences before the billing repository is taken from the
 * app component, then gives back the view model with a list that collects its actions. Assertions
 * read that list only after awaitMain's condition holds, and the Backend is closed after each
 * test.
 */
package learn

import com.belriria.student.architecture.BelririaApplication
import com.belriria.student.feature.billing.info.InfoType
import com.belriria.student.model.user.Payment
import com.belriria.student.model.user.Promotion
import com.belriria.student.model.user.SubscriptionProvider
import com.belriria.student.model.user.SubscriptionState
import com.belriria.student.model.user.User
import crash.LogCrashReporter
import dashboard.prodetails.ProDetailsAction
import dashboard.prodetails.ProDetailsViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import modules.NetworkModule
import modules.StorageModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A43: Pro details: managing the subscription where it was bought, restoring purchases. */
@RunWith(RobolectricTestRunner::class)
class ProDetailsTest {
    private val backend = Backend()

    private fun viewModel(payment: Payment): Pair<ProDetailsViewModel, List<ProDetailsAction>> {
        val app = RuntimeEnvironment.getApplication() as BelririaApplication
        // commit writes synchronously, so the base URL is stored before the view model and its
        // billing repository are built on the next lines.
        app.getSharedPreferences(StorageModule.PREFERENCES, 0).edit().putString(NetworkModule.API_BASE_URL, backend.server.url()).commit()
        // Only the payment differs between cases; the user is always pro with an empty Promotion.
        val user = MutableStateFlow<User?>(User(id = 1, isPro = true, subscriptionState = SubscriptionState(payment, Promotion())))
        val viewModel = ProDetailsViewModel(LogCrashReporter(), signedIn(user), app.component.billing.billingRepository)
        return viewModel to collected(viewModel.actions)
    }

    @After
    fun stop() = backend.close()

    @Test
    fun managingOpensTheStoreOfTheSubscriptionOrTellsWhereItWasBought() {
        // The store case carries just a product id, and OpenStore must carry that same id back.
        // The web case is a cross-platform subscription, which shows an info message instead of
        // opening a store.
        val (inApp, inAppActions) = viewModel(Payment(productId = "playstore_01_1_s_001"))
        val (web, webActions) = viewModel(Payment(subscriptionProvider = SubscriptionProvider.WEB, isCrossPlatformSubscription = true))
        inApp.onManagePurchaseButtonClicked()
        web.onManagePurchaseButtonClicked()
        awaitMain { inAppActions.isNotEmpty() && webActions.isNotEmpty() }
        assertEquals(ProDetailsAction.OpenStore("playstore_01_1_s_001"), inAppActions.single())
        assertEquals(ProDetailsAction.ShowInfo(InfoType.CrossPlatformSubscriptionWeb), webActions.single())
    }

    @Test
    fun restoringWithNothingBoughtShowsTheBackendsMessage() {
        // An empty Payment means nothing was bought: the Backend's error text must come back
        // inside RestorePurchaseError, and isLoading must be false again once the action is out.
        val (viewModel, actions) = viewModel(Payment())
        viewModel.onRestorePurchaseButtonClicked()
        awaitMain { actions.isNotEmpty() }
        assertEquals(ProDetailsAction.ShowInfo(InfoType.RestorePurchaseError("No purchase to restore")), actions.single())
        assertEquals(false, viewModel.isLoading.value)
    }
}
