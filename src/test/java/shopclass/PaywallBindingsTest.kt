/*
 * Binds the paywall price layout and the product interval layout on a bare activity. A fixed
 * product varies only in interval and kind, and the resulting text is checked.
 */
package shopclass

import androidx.activity.ComponentActivity
import androidx.databinding.DataBindingUtil
import app.databinding.PaywallPriceBinding
import app.databinding.ProductIntervalBinding
import app.products.PurchasableFamily
import com.belriria.student.R
import com.belriria.student.model.billing.Product
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import paywall.PaywallViewModel

/** The paywall's price label by the product's interval, and the interval label's intro-offer saving. */
@RunWith(RobolectricTestRunner::class)
class PaywallBindingsTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    /**
     * The full price of 9_990_000 micros is 9.99, and the intro price of 4_990_000 is 4.99, about
     * half of it.
     */
    private fun product(periodDays: Int, subscription: Boolean = true) = Product(
        storeId = "p", title = "Pro", description = "", isSubscription = subscription, periodDays = periodDays,
        introPrice = "€4.99", currencyCode = "EUR", introPriceAmountMicros = 4_990_000, priceCurrency = "EUR",
        isTrialAvailable = false, hasIntroOffer = true, family = PurchasableFamily.SINGLE, priceAmountMicros = 9_990_000,
        price = "€9.99", relatedFullPriceProductId = null, relatedCheapestProductId = null,
    )

    @Test
    fun thePriceIsLabelledByItsIntervalAndASubscriptionOfAnOddIntervalIsRefused() {
        val binding = DataBindingUtil.inflate<PaywallPriceBinding>(activity.layoutInflater, R.layout.paywall_price, null, false)
        val selected = MutableStateFlow<Product?>(product(periodDays = 90))
        binding.setViewModel(object : PaywallViewModel {
            override val selectedProductValue = selected
            override fun onCloseClicked() = Unit
        })
        binding.executePendingBindings()
        // 90 days is shown as 3 months.
        assertEquals("€9.99 for 3 months per month, billed as €9.99 for 3 months", binding.priceText.text.toString())

        // A one-time product is labelled once, whatever its 730 days.
        selected.value = product(periodDays = 730, subscription = false)
        // No lifecycle owner is set, so the binding does not follow the flow. invalidateAll marks
        // every expression dirty for the next run.
        binding.invalidateAll()
        binding.executePendingBindings()
        assertEquals("€9.99 once per month, billed as €9.99 once", binding.priceText.text.toString())

        selected.value = product(periodDays = 730)
        binding.invalidateAll()
        // As a subscription, the same 730 days is refused with IllegalArgumentException when the
        // bindings run.
        assertThrows(IllegalArgumentException::class.java) { binding.executePendingBindings() }
    }

    @Test
    fun theIntervalLabelShowsTheIntroOffersSaving() {
        val binding = DataBindingUtil.inflate<ProductIntervalBinding>(activity.layoutInflater, R.layout.product_interval, null, false)
        binding.setProduct(product(periodDays = 365))
        binding.executePendingBindings()
        // 365 days reads as 12 months. 4.99 against 9.99 is a 50.05% saving, which the label shows
        // as 50%.
        assertEquals("12 months, save 50%", binding.intervalText.text.toString())
    }
}
