/*
 * Names the five FAQ entries; ShopFragment maps a tapped question to one of these by its index.
 */
package com.belriria.student.feature.billing.shop

/** The shop's frequently asked questions. */
sealed class FaqItem {
    data object WhyChooseBelririaPro : FaqItem()
    data object SevenDayTrial : FaqItem()
    data object GiftPro : FaqItem()
    data object LearnOnMultipleDevices : FaqItem()
    data object ProVsFreeDifferences : FaqItem()
}
