/*
 * Drives the shop and sales screens under Robolectric with the real fragments. Each test signs in
 * and lets OnboardingActivity ask for ShopActivity through openShop. Robolectric only records
 * started activities, so the test builds ShopActivity itself from the recorded intent. Prices,
 * list diffs and purchases finish off the main thread, so every check after a click waits with
 * awaitMain instead of asserting at once. A purchase counts as paid only when approveNextPurchase
 * on the billing component's playStoreAccount is called before the tap that buys. The top-level
 * extensions at the end find the navigation host's current fragment, read list rows and dialog
 * messages, and tap only views that are shown and enabled.
 */
package shopclass

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.appcompat.app.AlertDialog
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.belriria.student.architecture.BelririaApplication
import com.belriria.student.R
import com.belriria.student.feature.billing.parent.ShopActivity
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination
import com.belriria.student.feature.billing.sales.SalesFragment
import com.belriria.student.feature.billing.shop.ShopFragment
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginFragment
import com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginType
import com.belriria.student.model.user.AuthenticationProvider
import com.belriria.student.model.billing.ProductType
import com.belriria.student.model.billing.ShopItem
import com.belriria.student.model.billing.sales.SalesInfo
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import profile.ProfileTestSupport
import profile.awaitMain
import profile.idleMain
import shop.openShop

/** The shop (A61-A64, A6) and the sales page (A65, its trial or subscription offer) as a free user reaches them, the store answering unpaid unless a test approves. */
@RunWith(RobolectricTestRunner::class)
class ShopScreensTest : ProfileTestSupport() {

    @Test
    fun aFreeUserOpensTheShopSelectsAProductABuyEndsUnpaidAndRestoreFindsNothing() {
        signIn()
        val launcher = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        launcher.openShop(ShopActivityStartDestination.Shop)
        // nextStartedActivity takes the intent the launcher started and removes it from the
        // shadow's queue, so it can be read only once.
        val shop = Robolectric.buildActivity(ShopActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        // currentScreen waits until the navigation host has a primary child fragment, so the cast
        // runs against the screen the start destination chose.
        val fragment = shop.currentScreen() as ShopFragment

        val list = fragment.requireView().requireViewById<RecyclerView>(R.id.shop_list)
        // rows reads only the attached children, so this waits until at least three visible rows
        // show a euro price. The message lambda prints the rows if the wait fails.
        awaitMain(message = { list.rows().toString() }) { list.rows().count { it.contains("€") } >= 3 }
        // The first priced row starts out selected, which the row shows as a trailing check mark.
        assertTrue(list.rows().first { it.contains("€") }.endsWith("✓"))
        // This is the child right after the first priced row. For example, if the first price is
        // at child 1, the click goes to child 2, and the check mark should move there.
        val second = list.rows().indexOfFirst { it.contains("€") } + 1
        list.getChildAt(second).performClick()
        awaitMain(message = { list.rows().toString() }) { list.rows()[second].endsWith("✓") }

        // No purchase was approved, so this buy must end without payment.
        fragment.requireView().requireViewById<TextView>(R.id.shop_buy_button).performClick()
        // The stand-in store ends the flow unpaid: nothing is confirmed, the user stays free.
        repeat(100) { idleMain(); Thread.sleep(10) }
        assertFalse(shop.isFinishing)
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertFalse(runBlockingUser().isPro)

        // Restore runs after the unpaid buy, so it has nothing to find and answers with a dialog.
        fragment.requireView().requireViewById<TextView>(R.id.shop_restore_button).performClick()
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("No purchase to restore", ShadowDialog.getLatestDialog().messageText())
    }

    @Test
    fun theSalesPageOfLockedContentLeadsToTheShopsOfferAndCloses() {
        signIn()
        val launcher = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        // FetchByPosition makes the sales screen load its info for LOCKED_CONTENT, so the check
        // below waits until the view model's salesInfo is set.
        launcher.openShop(ShopActivityStartDestination.Sales(SalesMode.FetchByPosition(SalesPosition.LOCKED_CONTENT)))
        val shop = Robolectric.buildActivity(ShopActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        val sales = shop.currentScreen() as SalesFragment
        awaitMain { sales.viewModel.salesInfo.value != null }
        assertEquals(SalesPosition.LOCKED_CONTENT, sales.viewModel.salesInfo.value!!.salesPosition)

        // The button navigates inside the same ShopActivity, so the shop replaces the sales screen
        // as the current screen.
        sales.requireView().requireViewById<TextView>(R.id.sales_become_pro_button).performClick()
        awaitMain { shop.currentScreen() is ShopFragment }
        val offer = shop.currentScreen() as ShopFragment
        // A free user has the trial: the trial offer, which sets no back button of its own.
        assertFalse(offer.requireArguments().containsKey(ShopActivity.IS_BACK_BUTTON_ENABLED))
        // Closing the offer finishes the whole ShopActivity, not just the offer screen.
        offer.requireView().requireViewById<android.view.View>(R.id.shop_close_button).performClick()
        awaitMain { shop.isFinishing }
    }

    @Test
    fun anOfferWithoutTrialLeadsToTheSubscriptionOffer() {
        signIn()
        val launcher = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        // Preloaded passes the info in directly, with userHasTrial false, so no fetch decides the
        // offer.
        launcher.openShop(ShopActivityStartDestination.Sales(SalesMode.Preloaded(SalesInfo(SalesPosition.NO_MORE_TIME, userHasTrial = false))))
        val shop = Robolectric.buildActivity(ShopActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        val sales = shop.currentScreen() as SalesFragment
        awaitMain { sales.viewModel.salesInfo.value != null }

        sales.requireView().requireViewById<TextView>(R.id.sales_become_pro_button).performClick()
        awaitMain { shop.currentScreen() is ShopFragment }
        // Unlike the trial offer in the test above, the subscription offer gets
        // IS_BACK_BUTTON_ENABLED set to true.
        assertTrue(shop.currentScreen()!!.requireArguments().getBoolean(ShopActivity.IS_BACK_BUTTON_ENABLED))
    }

    @Test
    fun theFaqRowAnswersItsQuestionsAndTheFooterOpensTheTermsAndThePrivacyPolicy() {
        val shop = openShop()
        // choose taps the first row that matches, then waits until the dialog's list has more than
        // item children, so that child exists. It clicks the child through performItemClick
        // because a ListView's item listener does not react to the child's own performClick. tap
        // still checks that the child is shown and enabled.
        fun choose(row: (ShopItem) -> Boolean, item: Int) {
            shop.row(row).tap()
            awaitMain { ((ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.childCount ?: 0) > item }
            val items = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            items.getChildAt(item).tap { items.performItemClick(it, item, items.getItemIdAtPosition(item)) }
        }
        // Index 2 of the info row's list must open the answer at the same index of
        // shop_faq_answers.
        choose({ it is ShopItem.Info }, 2)
        awaitMain { ShadowDialog.getLatestDialog().message() == shop.resources.getStringArray(R.array.shop_faq_answers)[2] }
        choose({ it is ShopItem.Footer }, 0)
        // peekNextStartedActivity leaves the intent queued and nextStartedActivity below removes
        // it, so the later wait for the privacy policy sees only the intent started after it.
        awaitMain { shadowOf(shop).peekNextStartedActivity() != null }
        assertEquals(shop.getString(R.string.terms_and_conditions_url), shadowOf(shop).nextStartedActivity.dataString)
        choose({ it is ShopItem.Footer }, 1)
        awaitMain { shadowOf(shop).peekNextStartedActivity() != null }
        assertEquals(shop.getString(R.string.privacy_policy_url), shadowOf(shop).nextStartedActivity.dataString)
    }

    @Test
    fun anApprovedPurchaseOfTheFamilyPlanMakesTheUserProInTheAppAndOnTheBackend() {
        val shop = openShop()
        // The family card is found by product type, not position, and its row view is itself the
        // TextView holding the card's text.
        val family = shop.row { it is ShopItem.ProductCard && it.product?.type == ProductType.FAMILY } as TextView
        assertTrue(family.text.toString(), family.text.startsWith("Family plan: Pro, 12 months €59.99"))
        // The approval must come before the tap, or the purchase ends unpaid as in the first test.
        app.component.billing.playStoreAccount!!.approveNextPurchase()
        family.tap()
        // Every shown dialog is searched, not only the latest, for one still showing the success
        // message.
        awaitMain { ShadowDialog.getShownDialogs().any { it.isShowing && it.message() == shop.getString(R.string.shop_info_purchase_success) } }
        assertTrue(runBlockingUser().isPro)
        // The backend must hold exactly one purchase, with this store id.
        val purchases = kotlinx.coroutines.runBlocking { app.component.billing.productApi.getUserPurchases() }
        assertEquals(listOf("playstore_12_1_s_001_dif"), purchases.map { it.storeId })
    }

    @Test
    fun aTrialUserWhoBoughtProSignsInOnTheProWelcomeSheetAndKeepsPro() {
        val shop = openShop()
        // Waits for all four cards to have prices, so the buy button acts on a priced product.
        shop.productList()
        app.component.billing.playStoreAccount!!.approveNextPurchase()
        shop.currentScreen()!!.requireView().requireViewById<View>(R.id.shop_buy_button).tap()
        // The login sheet is looked for among all fragments of the navigation host's child
        // manager, not only its primary fragment.
        val host = shop.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager
        fun sheet() = host.fragments.filterIsInstance<ThirdPartyLoginFragment>().firstOrNull()
        fun buttons() = sheet()?.view?.findViewById<RecyclerView>(R.id.third_party_login_recycler)
        // The sheet and its list arrive asynchronously, so the helpers above return null until
        // then. This waits for the first button row.
        awaitMain { (buttons()?.childCount ?: 0) > 0 }
        assertEquals(ThirdPartyLoginType.ProWelcome(ThirdPartyLoginType.ProWelcomeType.TRIAL), sheet()!!.viewModel.thirdPartyLoginType.value)

        // The Google button is found by its label's row index, so the tap goes to that provider's
        // row.
        buttons()!!.getChildAt(buttons()!!.rows().indexOf(shop.getString(R.string.auth_button_google))).tap()
        awaitMain { shop.isFinishing }
        val user = runBlockingUser()
        assertEquals(AuthenticationProvider.GOOGLE, user.authenticationProvider)
        // Signing in with Google after the purchase keeps the Pro state on the stored user.
        assertTrue(user.isPro)
    }

    /** A trial user opens the shop from the launcher. */
    private fun openShop(): ShopActivity {
        // These are the same steps the first test spells out.
        signIn()
        val launcher = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        launcher.openShop(ShopActivityStartDestination.Shop)
        return Robolectric.buildActivity(ShopActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
    }

    /** The shop's rows, once its four product cards have the store's prices. */
    private fun ShopActivity.productList(): RecyclerView {
        // items is the view model's state holder, and value is read afresh on each check. The wait
        // ends only when exactly four product cards have a non-empty price.
        val items = (currentScreen() as ShopFragment).viewModel.getShopItems()
        awaitMain { items.value.count { it is ShopItem.ProductCard && it.product?.price?.isNotEmpty() == true } == 4 }
        return currentScreen()!!.requireView().requireViewById(R.id.shop_list)
    }

    /** The row of the first shop item that [matches], scrolled into view. */
    private fun ShopActivity.row(matches: (ShopItem) -> Boolean): View {
        // productList is called first so that the prices are in before the row is looked up.
        val list = productList()
        val items = (currentScreen() as ShopFragment).viewModel.getShopItems().value
        // If no item matches, indexOfFirst gives -1, and no holder ever appears for that position.
        val position = items.indexOfFirst(matches)
        // The list's diff runs off the main thread: the rows are the items' once the adapter holds them all.
        awaitMain { list.adapter!!.itemCount == items.size && !list.hasPendingAdapterUpdates() }
        // A RecyclerView creates holders only for positions in view, so the row is scrolled in
        // before its holder is read.
        list.scrollToPosition(position)
        awaitMain { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * getCurrentUser is called from runBlocking, which blocks the test thread until it returns.
     */
    private fun runBlockingUser() = kotlinx.coroutines.runBlocking { userRepository.getCurrentUser() }
}

/** Taps the view as a user does: it must be shown and enabled. */
fun View.tap(click: (View) -> Unit = { it.performClick() }) {
    // The failure message names the view, so a hidden or disabled view fails the test rather than
    // being clicked.
    assertTrue("$this shown and enabled", isShown && isEnabled)
    click(this)
}

/** Opens the shop this screen started and buys its selected product, the store approving the purchase: the shop's screen. */
fun Activity.buyInTheShopItOpened(): ShopFragment {
    // This waits for the screen to start the shop, then builds ShopActivity from that intent.
    awaitMain { shadowOf(this).peekNextStartedActivity() != null }
    val shop = Robolectric.buildActivity(ShopActivity::class.java, shadowOf(this).nextStartedActivity).setup().get()
    val offer = shop.currentScreen() as ShopFragment
    // The selected product must have a price before the purchase is approved and bought.
    awaitMain { offer.viewModel.getSelectedProduct().value?.price?.isNotEmpty() == true }
    (application as BelririaApplication).component.billing.playStoreAccount!!.approveNextPurchase()
    offer.requireView().requireViewById<View>(R.id.shop_buy_button).tap()
    // Returns right after the tap, so the caller waits for the purchase's outcome.
    return offer
}

/**
 * Gives null when the dialog is null or has no message view.
 */
fun Dialog?.message(): String? = this?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/** The fragment the activity's navigation host shows. */
fun FragmentActivity.currentScreen(): Fragment? {
    // Both the navigation host and its primary child must exist before the cast. The cast throws
    // if the primary fragment is not a NavHostFragment.
    awaitMain { supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment != null }
    return (supportFragmentManager.primaryNavigationFragment as NavHostFragment).childFragmentManager.primaryNavigationFragment
}

/**
 * Only attached children are read, and each must be a TextView or the cast throws.
 */
fun RecyclerView.rows(): List<String> = (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }

/**
 * Unlike message, this throws when the dialog has no message view.
 */
fun Dialog.messageText(): String = requireViewById<TextView>(android.R.id.message).text.toString()
