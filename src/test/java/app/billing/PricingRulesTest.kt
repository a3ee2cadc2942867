/*
 * Checks the trial rule of TrialPeriodFlow, price formatting by PriceAdapter, and that
 * FirstItemMapper fails on an empty list.
 */
package app.billing

import app.billing.adapter.PriceAdapter
import app.store.PurchaseDetails
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.util.Locale

/** The price and trial rules the products rest on. */
class PricingRulesTest {
    /**
     * Feeds one map to TrialPeriodFlow and captures what it emits; the !! fails the test when
     * nothing was emitted.
     */
    private fun trialUsed(details: Map<String, PurchaseDetails>): Boolean = runBlocking {
        var used: Boolean? = null
        TrialPeriodFlow(FlowCollector { used = it }).emit(details)
        used!!
    }

    @Test
    fun theTrialCountsAsUsedOnlyWhenTheStoreKnowsTheBaseSubscriptionWithoutTrial() {
        val base = "playstore_01_1_s_001_dif"
        assertEquals(false, trialUsed(emptyMap()))
        assertEquals(false, trialUsed(mapOf(base to PurchaseDetails(productId = base, isTrialAvailable = true))))
        assertEquals(true, trialUsed(mapOf(base to PurchaseDetails(productId = base, isTrialAvailable = false))))
        // A product other than the base subscription is ignored even without a trial, so the
        // answer stays false.
        assertEquals(false, trialUsed(mapOf("playstore_12_1_s_001_dif" to PurchaseDetails(isTrialAvailable = false))))
    }

    @Test
    fun pricesAreFormattedInTheirCurrencysUnitsAndAnEmptyListHasNoFirstItem() {
        val adapter = PriceAdapter { Locale.US }
        assertEquals("€9.99", adapter.format(9_990_000 / 1_000_000.0, "EUR"))
        // Yen has no minor unit, so 1,200 prints without decimals, and Locale.US adds the comma.
        assertEquals("¥1,200", adapter.format(1_200.0, "JPY"))
        assertEquals("$0.00", adapter.format(0.0, "USD"))

        assertThrows(NoSuchElementException::class.java) {
            runBlocking { FirstItemMapper<String>(FlowCollector { }).emit(emptyList()) }
        }
    }
}
