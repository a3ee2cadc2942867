/*
 * Builds the billing area's services lazily, each at most once per graph, on top of the user
 * graph's API client. A device check decides how the billing client is set up. Without a service
 * for the store's billing action, one PlayStoreStandIn account is made, and the client gets a
 * function that wraps each listener in a PlayStoreStandIn over that account. With the store
 * present, both are null. The shop and sales view models are new on each call, but they share the
 * lazily created repositories and one application scope.
 */
package injection

import android.content.Intent
import com.belriria.student.R
import feature.shop.ShopViewModelImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import sales.SalesViewModelImpl
import app.api.ProductApi
import app.billing.BillingProductRepository
import app.billing.BillingRepository
import app.billing.adapter.PriceAdapter
import app.billing.client.BillingClientManager
import com.belriria.student.feature.billing.billing_client.PlayStoreBillingClient
import notification.NotificationRepository
import notification.NotificationRepositoryImpl
import playstore.PlayStoreStandIn
import subscription.SubscriptionRepository
import subscription.SubscriptionRepositoryImpl

/**
 * The billing area's services. Where the device has no Play Store (this host), the store's billing
 * service is the stand-in [playStoreAccount], which answers unpaid.
 */
class BillingGraph(private val component: ApplicationComponent) {

    /**
     * Asks the package manager for services that handle the bind action, limited to the store's
     * package, and treats any match as having the store. It runs once, on the first read of
     * playStoreAccount.
     */
    private val hasPlayStore by lazy {
        component.application.packageManager.queryIntentServices(
            Intent(PLAY_STORE_BILLING_ACTION).setPackage(PLAY_STORE_PACKAGE), 0
        ).isNotEmpty()
    }

    /** The stand-in store account, or null on a device with the Play Store. */
    val playStoreAccount: PlayStoreStandIn.Account? by lazy { if (hasPlayStore) null else PlayStoreStandIn.Account() }

    val productApi by lazy { ProductApi(component.user.apiClient) }

    val billingClient by lazy {
        // The second argument is null on a device with the store. Otherwise it is a function from
        // a listener to a PlayStoreStandIn, and every such object shares the single account above.
        PlayStoreBillingClient(
            component.application,
            playStoreAccount?.let { account -> { listener -> PlayStoreStandIn(account, listener) } },
        )
    }

    val billingClientManager by lazy { BillingClientManager(billingClient) }

    val billingRepository: BillingRepository by lazy {
        BillingProductRepository(productApi, billingClientManager, PriceAdapter())
    }

    val subscriptionRepository: SubscriptionRepository by lazy { SubscriptionRepositoryImpl(productApi) }

    val notificationRepository: NotificationRepository by lazy { NotificationRepositoryImpl(component.user.apiClient) }

    /** The shop's view model (ShopFragment). */
    fun shopViewModel() = ShopViewModelImpl(
        component.crashReporter, component.user.userRepository, billingRepository, component.user.analytics,
        component.application.getString(R.string.terms_and_conditions_url),
        component.application.getString(R.string.privacy_policy_url),
        component.user.appSettingsRepository,
    )

    /** The sales page's view model (SalesFragment). */
    fun salesViewModel() = SalesViewModelImpl(
        component.crashReporter, component.user.userRepository, billingRepository, subscriptionRepository,
        notificationRepository, applicationScope,
        component.application.getString(R.string.terms_and_conditions_url),
        component.application.getString(R.string.privacy_policy_url),
        component.user.analytics,
    )

    /** Work that outlives a screen (marking a notification opened). */
    private val applicationScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }

    /**
     * These are the action and package that the store check queries.
     */
    companion object {
        private const val PLAY_STORE_BILLING_ACTION = "com.android.vending.billing.InAppBillingService.BIND"
        private const val PLAY_STORE_PACKAGE = "com.android.vending"
    }
}
