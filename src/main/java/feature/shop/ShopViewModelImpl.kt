/*
 * Drives the shop screen: onStart loads the products for the current sales position, and the
 * product list and the selection are combined into the shop items shown. User events become
 * ShopAction values sent on the actions channel for the screen to handle. Buying sends the
 * selected product to the store, then verifyProduct tracks the result, restores purchases,
 * refetches the user and announces success, adding a Pro welcome for trial users. Restoring
 * purchases maps one API error to an info screen and keeps a loading flag set while it runs.
 * updateSalesPosition must run before onStart to affect which products load.
 */
package feature.shop

import android.app.Activity
import androidx.lifecycle.viewModelScope
import action.ActionChannel
import action.ActionChannels
import app.billing.BillingRepository
import com.belriria.student.R
import com.belriria.student.feature.billing.info.InfoType
import com.belriria.student.feature.billing.shop.FaqItem
import com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginType.ProWelcomeType
import com.belriria.student.model.billing.Product
import com.belriria.student.model.billing.ProductType
import com.belriria.student.model.billing.ShopItem
import com.belriria.student.model.billing.defaultShopItems
import com.belriria.student.model.billing.sales.SalesPosition
import com.belriria.student.model.user.AuthenticationProvider
import com.belriria.student.network.error.BelririaApiError
import crash.CrashReporter
import analytics.Analytics
import analytics.AnalyticsEvent
import app.store.PurchaseDetails
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import settings.AppSettingsRepository
import base.BaseAction
import base.BaseViewModel
import user.repository.UserRepository

class ShopViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val productRepository: BillingRepository,
    private val analytics: Analytics,
    private val termsAndConditionsUrl: String,
    private val privacyPolicyUrl: String,
    private val appSettingsRepository: AppSettingsRepository
) : BaseViewModel(crashlytics, userRepository), ShopViewModel {
    /**
     * Every navigation or info request leaves this model as a ShopAction sent here, and
     * getActionsFlow exposes the same channel.
     */
    val actions = ActionChannels.create<ShopAction>(this)

    /**
     * Null until onStart finishes loading. Null and empty both make shopItems fall back to the
     * default items.
     */
    private val products = MutableStateFlow<List<Product>?>(null)
    private val _selectedProduct = MutableStateFlow<Product?>(null)
    private val selectedProduct = _selectedProduct.asStateFlow()
    private val _isLoading = MutableStateFlow(false)
    private val isLoading = _isLoading.asStateFlow()
    private val _isBackButtonEnabled = MutableStateFlow(true)
    private val isBackButtonEnabled = _isBackButtonEnabled.asStateFlow()
    /**
     * Read only when onStart loads products, so a later change takes effect only on the next
     * onStart.
     */
    private val _salesPosition = MutableStateFlow(SalesPosition.SHOP)

    /**
     * Starts collecting at once and reports true until the repository emits its first value.
     */
    private val isRestorePurchaseAvailable = userRepository
        .observeRestorePurchaseAvailable()
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /**
     * Rebuilt whenever the product list or the selection changes. For example, with two products
     * and the second selected, the list is a trial notice, cards product_card_0 and product_card_1
     * (only the second selected), an info item and a footer. Without products it is the default
     * items plus the info item and footer.
     */
    private val shopItems = products.combine(selectedProduct) { products, selectedProduct ->
        buildList {
            when {
                products.isNullOrEmpty() -> addAll(defaultShopItems())
                else -> {
                    // The first product alone decides whether the header speaks of a free trial.
                    val hasTrialPeriod = products.first().hasTrialPeriod
                    add(
                        ShopItem.TrialNotice(
                            hasTrialPeriod = hasTrialPeriod,
                            text = if (hasTrialPeriod) R.string.shop_header_free_trial else R.string.shop_header
                        )
                    )
                    // combine may see the list before the selection that onStart set first, so
                    // no card is selected until the selection arrives.
                    val selectedSalesPositionId = selectedProduct?.id
                    // Card ids come from list position, so they stay the same when the same
                    // products reload in the same order.
                    addAll(products.mapIndexed { i, product ->
                        ShopItem.ProductCard(
                            id = "product_card_$i",
                            product = product,
                            isLoading = false,
                            isSelected = selectedSalesPositionId == product.id
                        )
                    })
                }
            }
            add(ShopItem.Info(null))
            // Uses the same first-product rule as the header. With no products the footer shows no
            // trial.
            add(ShopItem.Footer(hasTrialPeriod = products?.firstOrNull()?.hasTrialPeriod ?: false))
        }
    }.stateIn(
        scope = viewModelScope,
        started = sharingStarted,
        initialValue = defaultShopItems()
    )

    init {
        // Each emission of the product count, whatever its value, tells the screen that the
        // products changed.
        viewModelScope.launch {
            productRepository
                .observeCount()
                .collect {
                    actions.send(ShopAction.ProductsUpdated)
                }
        }
    }

    override fun onBackPressed() {
        actions.send(ShopAction.Back)
    }

    override fun onCloseClicked() {
        actions.send(ShopAction.Back)
    }

    /**
     * A successful restore saves the returned user session, if there is one, then shows the
     * restored purchases.
     */
    override fun onRestorePurchaseButtonClicked() {
        viewModelScope.launch {
            productRepository
                .restorePurchases()
                .onStart {
                    _isLoading.value = true
                }
                .handleErrors {
                    // Returns whether the default error handling still applies
                    onError { error ->
                        if (error is BelririaApiError && error.code == 625) {
                            // Only a BelririaApiError with code 625 is shown as the restore error
                            // info with its message. Every other error is left to the default
                            // handling.
                            actions.send(ShopAction.ShowInfo(InfoType.RestorePurchaseError(error.message)))
                            false
                        } else {
                            true
                        }
                    }
                    onRetry {
                        // Retry reruns the whole restore, which sets the loading flag again.
                        onRestorePurchaseButtonClicked()
                    }
                }
                .onCompletion {
                    // Runs on success and on failure, so the loading flag is cleared either way.
                    _isLoading.value = false
                }
                .onEach { result ->
                    result.user?.let { userRepository.saveUserSession(it) }
                }
                .mapLatest { result ->
                    ShopAction.ShowInfo(InfoType.RestorePurchaseSuccess(result.purchases))
                }
                .collect(actions::send)
        }
    }

    override fun getRestorePurchaseAvailable(): StateFlow<Boolean> = isRestorePurchaseAvailable

    override fun onSupportProblemClicked() {
        actions.send(ShopAction.ShowInfo(InfoType.SupportProblemWithPro))
    }

    private fun verifyProduct(purchaseDetails: PurchaseDetails) {
        viewModelScope.launch {
            // Resets the dismissal of the premium recovery info so it can appear again after this
            // purchase.
            appSettingsRepository.setPremiumRecoveryInfoDismissed(false)

            // Unverified purchases get their own event name. Every other status counts as
            // confirmed.
            analytics.track(AnalyticsEvent.Named(
                when (purchaseDetails.status) {
                    PurchaseDetails.PurchaseStatus.UNVERIFIED -> "shop_buy_unverified_purchase"
                    else -> "shop_buy_confirmed_purchase"
                }
            ))

            // The backend keeps the store account's purchases, as a restore sends them; the user it made Pro is synced.
            productRepository.restorePurchases().flatMapConcat { userRepository.fetchCurrentUser() }.handleErrors().collect {}
            // Sent only after the restore and user fetch have finished collecting, because collect
            // suspends until then.
            actions.send(ShopAction.ShowInfo(InfoType.PurchaseSuccess(productRepository.type, purchaseDetails)))
            // A trial user has no account yet: the Pro welcome asks them to sign in and keep Pro.
            if (userRepository.getCurrentUser().authenticationProvider == AuthenticationProvider.TRIAL) actions.send(ShopAction.ProWelcome(
                if (selectedProduct.value?.hasTrialPeriod == true) ProWelcomeType.TRIAL else ProWelcomeType.NO_TRIAL))
        }
    }

    /**
     * Only stores the values. The back button flag reaches the screen at once through
     * getBackButtonEnabled, while the sales position waits for onStart.
     */
    override fun updateSalesPosition(
        isBackButtonEnabled: Boolean,
        salesPosition: SalesPosition
    ) {
        _isBackButtonEnabled.value = isBackButtonEnabled
        _salesPosition.value = salesPosition
    }

    override fun onDismissed() {
        actions.send(ShopAction.Dismiss)
    }

    override fun getShopItems(): StateFlow<List<ShopItem>> = shopItems

    override fun getIsLoading(): StateFlow<Boolean> = isLoading

    override fun getBackButtonEnabled(): StateFlow<Boolean> = isBackButtonEnabled

    override fun getSelectedProduct(): StateFlow<Product?> = selectedProduct

    /**
     * The ProductSelected action is sent before the selection changes.
     */
    override fun selectProduct(product: Product) {
        actions.send(ShopAction.ProductSelected)
        updateSelectedProduct(product)
    }

    /**
     * Accepts null, which leaves every card unselected.
     */
    fun updateSelectedProduct(product: Product?) {
        _selectedProduct.value = product
    }

    /**
     * Finds the non-family product that has the given store id.
     */
    private suspend fun findStoreProduct(storeId: String): Product? =
        products.first()?.firstOrNull { it.storeId == storeId && it.type != ProductType.FAMILY }

    override fun onItemClicked(item: ShopItem) {
        // Clicks on anything but a product card, or on the card already selected, do nothing.
        if (item !is ShopItem.ProductCard || item.isSelected) return
        viewModelScope.launch {
            val product = item.product
            when (product?.type) {
                // A family card never becomes the selection. Instead, the non-family product with
                // the same store id is sent to be bought, and nothing happens if no such product
                // exists.
                ProductType.FAMILY -> {
                    findStoreProduct(product!!.storeId)
                        ?.let {
                            actions.send(ShopAction.BuyProduct(it))
                        }
                }
                else -> {
                    updateSelectedProduct(product)
                }
            }
        }
    }

    override fun onBuyProductClicked(activity: Activity) {
        viewModelScope.launch {
            // Suspends until a product is selected, so a tap before onStart finishes waits for the
            // load.
            val product = getSelectedProduct().filterNotNull().first()

            // Each purchase the store flow emits is verified. Retry starts the purchase again with
            // the same activity.
            productRepository.launchPurchase(activity, product.storeId)
                .handleErrors {
                    onRetry {
                        onBuyProductClicked(activity)
                    }
                }.collect(::verifyProduct)
        }
    }

    override fun onTermsClicked() {
        actions.send(ShopAction.OpenUrl(termsAndConditionsUrl))
    }

    override fun onPrivacyPolicyClicked() {
        actions.send(ShopAction.OpenUrl(privacyPolicyUrl))
    }

    override fun onFaqItemClicked(faqItem: FaqItem) {
        // Any FaqItem not listed here throws IllegalArgumentException.
        val infoType = when (faqItem) {
            is FaqItem.WhyChooseBelririaPro -> InfoType.FaqWhyChooseBelririaPro
            is FaqItem.SevenDayTrial -> InfoType.Faq7DayTrial
            is FaqItem.GiftPro -> InfoType.FaqGiftPro
            is FaqItem.LearnOnMultipleDevices -> InfoType.FaqLearnOnMultipleDevices
            is FaqItem.ProVsFreeDifferences -> InfoType.FaqProVsFreeDifferences
            else -> throw IllegalArgumentException("Invalid InfoType!")
        }

        actions.send(ShopAction.ShowInfo(infoType))
    }

    override fun onRetryClicked() {
        baseActions.send(BaseAction.WindowReady())
    }

    /**
     * Each call starts a new load for whatever sales position is set at that moment.
     */
    override fun onStart() {
        viewModelScope.launch {
            _isLoading.value = true

            val loadedProducts = productRepository.loadProducts(_salesPosition.value)
            // The selection is set before the list, so the first card is selected once both arrive.
            _selectedProduct.value = loadedProducts.firstOrNull()
            products.value = loadedProducts

            _isLoading.value = false
        }
    }

    override fun getActionsFlow(): ActionChannel<ShopAction> = actions
}
