package app.billing

import app.store.PurchaseDetails
import kotlinx.coroutines.flow.FlowCollector

internal class TrialPeriodFlow(
    private val upstream: FlowCollector<Boolean>
) : FlowCollector<Map<String, PurchaseDetails>> {
    /**
     * A product missing from the map yields false; a present product yields true only when
     * isTrialAvailable is false.
     */
    override suspend fun emit(value: Map<String, PurchaseDetails>) {
        // The trial counts as used when the product is known and no longer offers it.
        val isTrialPeriod = value["playstore_01_1_s_001_dif"]?.isTrialAvailable?.not() ?: false

        upstream.emit(isTrialPeriod)
    }
}
