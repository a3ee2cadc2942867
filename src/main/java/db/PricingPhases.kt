package db

import com.android.billingclient.api.ProductDetails

/** Picks, among a subscription's offers, the offer a purchase takes and the price the user then pays. */
object PricingPhases {
    /** The free-trial offer when the store offers one to this user, else the base plan. */
    fun offer(offers: List<ProductDetails.SubscriptionOfferDetails>): ProductDetails.SubscriptionOfferDetails? =
        offers.firstOrNull { offer -> offer.pricingPhases.pricingPhaseList.any { it.priceAmountMicros == 0L } }
            ?: offers.firstOrNull { it.offerId == null }
            ?: offers.firstOrNull()

    /** The recurring price of that offer (its last phase, after any trial or introductory phase). */
    fun select(offers: List<ProductDetails.SubscriptionOfferDetails>): ProductDetails.PricingPhase? =
        offer(offers)?.pricingPhases?.pricingPhaseList?.lastOrNull()

    /** The free trial's period (ISO 8601) of that offer, or null when it has none. */
    fun freeTrialPeriod(offers: List<ProductDetails.SubscriptionOfferDetails>): String? =
        offer(offers)?.pricingPhases?.pricingPhaseList?.firstOrNull { it.priceAmountMicros == 0L }?.billingPeriod
}
