package shopclass

import android.app.Dialog
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.belriria.student.R
import com.belriria.student.feature.billing.parent.ShopActivity
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination
import com.belriria.student.feature.billing.sales.SalesFragment
import com.belriria.student.feature.billing.shop.ShopFragment
import com.belriria.student.feature.onboarding.OnboardingActivity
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

/** The shop (A61-A63) and the sales page (A65, its trial or subscription offer) as a free user reaches them, the store answering unpaid. */
@RunWith(RobolectricTestRunner::class)
class ShopScreensTest : ProfileTestSupport() {

    @Test
    fun aFreeUserOpensTheShopSelectsAProductABuyEndsUnpaidAndRestoreFindsNothing() {
        signIn()
        val launcher = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        launcher.openShop(ShopActivityStartDestination.Shop)
        val shop = Robolectric.buildActivity(ShopActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        val fragment = shop.currentScreen() as ShopFragment

        val list = fragment.requireView().requireViewById<RecyclerView>(R.id.shop_list)
        awaitMain(message = { list.rows().toString() }) { list.rows().count { it.contains("€") } >= 3 }
        assertTrue(list.rows().first { it.contains("€") }.endsWith("✓"))
        val second = list.rows().indexOfFirst { it.contains("€") } + 1
        list.getChildAt(second).performClick()
        awaitMain(message = { list.rows().toString() }) { list.rows()[second].endsWith("✓") }

        fragment.requireView().requireViewById<TextView>(R.id.shop_buy_button).performClick()
        // The stand-in store ends the flow unpaid: nothing is confirmed, the user stays free.
        repeat(100) { idleMain(); Thread.sleep(10) }
        assertFalse(shop.isFinishing)
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertFalse(runBlockingUser().isPro)

        fragment.requireView().requireViewById<TextView>(R.id.shop_restore_button).performClick()
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("No purchase to restore", ShadowDialog.getLatestDialog().messageText())
    }

    @Test
    fun theSalesPageOfLockedContentLeadsToTheShopsOfferAndCloses() {
        signIn()
        val launcher = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        launcher.openShop(ShopActivityStartDestination.Sales(SalesMode.FetchByPosition(SalesPosition.LOCKED_CONTENT)))
        val shop = Robolectric.buildActivity(ShopActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        val sales = shop.currentScreen() as SalesFragment
        awaitMain { sales.viewModel.salesInfo.value != null }
        assertEquals(SalesPosition.LOCKED_CONTENT, sales.viewModel.salesInfo.value!!.salesPosition)

        sales.requireView().requireViewById<TextView>(R.id.sales_become_pro_button).performClick()
        awaitMain { shop.currentScreen() is ShopFragment }
        val offer = shop.currentScreen() as ShopFragment
        // A free user has the trial: the trial offer, which sets no back button of its own.
        assertFalse(offer.requireArguments().containsKey(ShopActivity.IS_BACK_BUTTON_ENABLED))
        offer.requireView().requireViewById<android.view.View>(R.id.shop_close_button).performClick()
        awaitMain { shop.isFinishing }
    }

    @Test
    fun anOfferWithoutTrialLeadsToTheSubscriptionOffer() {
        signIn()
        val launcher = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        launcher.openShop(ShopActivityStartDestination.Sales(SalesMode.Preloaded(SalesInfo(SalesPosition.NO_MORE_TIME, userHasTrial = false))))
        val shop = Robolectric.buildActivity(ShopActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        val sales = shop.currentScreen() as SalesFragment
        awaitMain { sales.viewModel.salesInfo.value != null }

        sales.requireView().requireViewById<TextView>(R.id.sales_become_pro_button).performClick()
        awaitMain { shop.currentScreen() is ShopFragment }
        assertTrue(shop.currentScreen()!!.requireArguments().getBoolean(ShopActivity.IS_BACK_BUTTON_ENABLED))
    }

    private fun runBlockingUser() = kotlinx.coroutines.runBlocking { userRepository.getCurrentUser() }
}

/** The fragment the activity's navigation host shows. */
fun FragmentActivity.currentScreen(): Fragment? {
    awaitMain { supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment != null }
    return (supportFragmentManager.primaryNavigationFragment as NavHostFragment).childFragmentManager.primaryNavigationFragment
}

fun RecyclerView.rows(): List<String> = (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }

fun Dialog.messageText(): String = requireViewById<TextView>(android.R.id.message).text.toString()
