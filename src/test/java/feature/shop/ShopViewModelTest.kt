/*
 * Exercises the shop view model over the billing test support: loading products with store prices,
 * selecting cards, buying, restoring, and opening the FAQ and links. Actions from the view model
 * are recorded into a list from construction onward, and tests poll that list and the view model's
 * state flows. The store account buys only after approveNextPurchase, which decides whether a
 * purchase is confirmed. The first selected card is the one that onBuyProductClicked buys.
 */
package feature.shop

import analytics.LogAnalytics
import android.content.Context
import app.billing.BillingTestSupport
import app.store.PurchaseDetails
import com.belriria.student.R
import com.belriria.student.feature.billing.info.InfoType
import com.belriria.student.feature.billing.shop.FaqItem
import com.belriria.student.model.billing.ProductType
import com.belriria.student.model.billing.ShopItem
import com.belriria.student.model.billing.StoreType
import crash.LogCrashReporter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import settings.AppSettingsRepositoryImpl

/** The shop (A61-A63) over the billing repository, the stand-in backend and the stand-in store. */
@RunWith(RobolectricTestRunner::class)
class ShopViewModelTest {
    /**
     * Provides the user and billing repositories, the store account, an activity for purchases,
     * and helpers to record and collect flows; tearDown closes it.
     */
    private val support = BillingTestSupport()
    private val analytics = LogAnalytics()
    /**
     * App settings live in their own preferences file named "billing-test".
     */
    private val settings = AppSettingsRepositoryImpl(
        RuntimeEnvironment.getApplication().getSharedPreferences("billing-test", Context.MODE_PRIVATE)
    )
    /**
     * The terms and privacy URLs given here are exactly those that OpenUrl must carry in the last
     * test.
     */
    private val viewModel = ShopViewModelImpl(
        LogCrashReporter(), support.userRepository, support.repository, analytics,
        "https://terms.example", "https://privacy.example", settings,
    )
    /**
     * Recording starts at construction, so actions sent before loaded() is called, such as the
     * restore error, are captured too.
     */
    private val actions = support.record(viewModel.getActionsFlow())

    @After
    fun tearDown() = support.close()

    /**
     * Only product cards are kept, which drops the trial notice and the footer.
     */
    private fun cards() = viewModel.getShopItems().value.filterIsInstance<ShopItem.ProductCard>()

    private fun loaded() {
        support.collect(viewModel.getShopItems())
        viewModel.onStart()
        // The shop counts as loaded when cards exist and every card has its store product
        // attached.
        support.awaitUntil("the products") { cards().isNotEmpty() && cards().all { it.product != null } }
    }

    @Test
    fun loadsTheStoresPricesSelectsAndBuysTheFamilyPlanThroughItsProduct() {
        loaded()

        val items = viewModel.getShopItems().value
        assertEquals(ShopItem.TrialNotice(hasTrialPeriod = true, text = R.string.shop_header_free_trial), items.first())
        assertEquals(ShopItem.Footer(hasTrialPeriod = true), items.last())
        // There are four cards in shop order, and the first one starts out selected.
        assertEquals(listOf("€59.99", "€9.99", "€149.99", "€59.99"), cards().map { it.product!!.price })
        assertEquals(listOf(true, false, false, false), cards().map { it.isSelected })

        viewModel.onItemClicked(cards()[1])
        support.awaitUntil("the selection") { cards()[1].isSelected }
        assertEquals("playstore_01_1_s_001_dif", viewModel.getSelectedProduct().value!!.storeId)

        val family = cards().last()
        assertEquals(ProductType.FAMILY, family.product!!.type)
        // Tapping the family card does not select it; it emits one BuyProduct whose product has
        // the SUBSCRIPTION type but the family card's store id, and card 1 stays selected.
        viewModel.onItemClicked(family)
        support.awaitUntil("the family purchase") { actions.any { it is ShopAction.BuyProduct } }
        val bought = actions.filterIsInstance<ShopAction.BuyProduct>().single().product
        assertEquals(ProductType.SUBSCRIPTION, bought.type)
        assertEquals(family.product!!.storeId, bought.storeId)
        assertTrue(cards()[1].isSelected)
    }

    @Test
    fun anUnpaidPurchaseShowsNothingAndAPaidOneIsConfirmed() {
        loaded()
        viewModel.onBuyProductClicked(support.activity())
        // Without an approved purchase, loading ends with some action recorded but no ShowInfo.
        support.awaitUntil("the unpaid purchase") { !viewModel.getIsLoading().value && actions.isNotEmpty() }
        assertFalse(actions.any { it is ShopAction.ShowInfo })

        // Only the next purchase is approved, and the bought product is the preselected first
        // card, here "playstore_12_1_s_001_dif".
        support.account.approveNextPurchase()
        viewModel.onBuyProductClicked(support.activity())
        support.awaitUntil("the purchase") { actions.any { it is ShopAction.ShowInfo } }

        val info = actions.filterIsInstance<ShopAction.ShowInfo>().single().infoType as InfoType.PurchaseSuccess
        assertEquals(StoreType.PLAY_STORE, info.storeType)
        assertEquals("playstore_12_1_s_001_dif", info.purchaseDetails.productId)
        assertEquals(PurchaseDetails.PurchaseStatus.CONFIRMED, info.purchaseDetails.status)
        // A confirmed purchase tracks exactly one analytics event.
        assertEquals(listOf("shop_buy_confirmed_purchase"), analytics.tracked.map { it.name })
        // The test waits until exactly two ProductsUpdated actions have been recorded in total.
        support.awaitUntil("the count") { actions.count { it == ShopAction.ProductsUpdated } == 2 }
    }

    @Test
    fun restoreFindsNothingUntilTheStoreHasAPurchaseAndFaqAndLinksOpen() {
        // Restoring before any purchase yields a RestorePurchaseError with the store's message.
        viewModel.onRestorePurchaseButtonClicked()
        support.awaitUntil("the restore error") { actions.any { it is ShopAction.ShowInfo } }
        assertEquals(ShopAction.ShowInfo(InfoType.RestorePurchaseError("No purchase to restore")), actions.last())

        loaded()
        support.account.approveNextPurchase()
        viewModel.onBuyProductClicked(support.activity())
        // Two ShowInfo actions are counted here because the restore error was the first one.
        support.awaitUntil("the purchase") { actions.count { it is ShopAction.ShowInfo } == 2 }
        viewModel.onRestorePurchaseButtonClicked()
        // The third ShowInfo is the restore, which lists the one bought product id.
        support.awaitUntil("the restore") { actions.count { it is ShopAction.ShowInfo } == 3 }
        assertEquals(ShopAction.ShowInfo(InfoType.RestorePurchaseSuccess(listOf("playstore_12_1_s_001_dif"))), actions.last())
        assertFalse(viewModel.getIsLoading().value)

        viewModel.onFaqItemClicked(FaqItem.GiftPro)
        viewModel.onTermsClicked()
        viewModel.onPrivacyPolicyClicked()
        // The FAQ item and both links each add one action, so the last three recorded actions are
        // compared in call order.
        support.awaitUntil("the links") { actions.size >= 3 && actions.last() is ShopAction.OpenUrl }
        assertEquals(
            listOf(ShopAction.ShowInfo(InfoType.FaqGiftPro), ShopAction.OpenUrl("https://terms.example"), ShopAction.OpenUrl("https://privacy.example")),
            actions.takeLast(3),
        )
    }
}
