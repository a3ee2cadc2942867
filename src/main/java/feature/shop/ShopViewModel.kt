/*
 * The contract between the shop screen and its view model. The screen reads its rows, the loading
 * flag, the selected product, the back-button flag and restore availability as state flows. It
 * reports user taps through the on… methods. It receives one-off ShopAction values through an
 * action channel.
 */
package feature.shop

import action.ActionChannel
import android.app.Activity
import base.BaseView
import com.belriria.student.feature.billing.info.InfoType
import com.belriria.student.feature.billing.shop.FaqItem
import com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginType
import com.belriria.student.model.billing.Product
import com.belriria.student.model.billing.ShopItem
import com.belriria.student.model.billing.sales.SalesPosition
import kotlinx.coroutines.flow.StateFlow

/** The shop: its rows, the selected product, loading, and what the user does there. */
interface ShopViewModel : BaseView {
    fun onStart()
    fun onBackPressed()
    fun onCloseClicked()
    fun onDismissed()
    fun onRetryClicked()
    fun updateSalesPosition(isBackButtonEnabled: Boolean, salesPosition: SalesPosition)
    fun getShopItems(): StateFlow<List<ShopItem>>
    fun getIsLoading(): StateFlow<Boolean>
    fun getBackButtonEnabled(): StateFlow<Boolean>
    /**
     * Null while no product is selected.
     */
    fun getSelectedProduct(): StateFlow<Product?>
    fun getRestorePurchaseAvailable(): StateFlow<Boolean>
    fun selectProduct(product: Product)
    fun onItemClicked(item: ShopItem)
    /**
     * The activity is passed in for each call rather than held, so the view model keeps no
     * reference to a screen.
     */
    fun onBuyProductClicked(activity: Activity)
    fun onRestorePurchaseButtonClicked()
    fun onSupportProblemClicked()
    fun onFaqItemClicked(faqItem: FaqItem)
    fun onTermsClicked()
    fun onPrivacyPolicyClicked()
    /**
     * Unlike the state flows, each action is a single event for the screen to act on.
     */
    fun getActionsFlow(): ActionChannel<ShopAction>
}

/** What the shop asks its screen to do. */
sealed class ShopAction {
    data object Back : ShopAction()
    /**
     * Dismiss is a separate action from Back, so the screen can react to each in its own way.
     */
    data object Dismiss : ShopAction()
    data object ProductsUpdated : ShopAction()
    data object ProductSelected : ShopAction()
    /**
     * The product travels with the action, so the screen needs no second lookup to start the
     * purchase.
     */
    data class BuyProduct(val product: Product) : ShopAction()
    data class ShowInfo(val infoType: InfoType) : ShopAction()
    data class OpenUrl(val url: String) : ShopAction()
    /** The third-party login sheet of a Pro welcome (a trial user just bought Pro). */
    data class ProWelcome(val type: ThirdPartyLoginType.ProWelcomeType) : ShopAction()
}
