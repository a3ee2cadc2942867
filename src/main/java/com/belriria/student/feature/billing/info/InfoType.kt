/*
 * Lists the kinds of info dialog as one sealed Serializable hierarchy, so any of them can travel
 * in a Bundle; the objects carry nothing, and the data classes carry what the text is built from.
 */
package com.belriria.student.feature.billing.info

import app.store.PurchaseDetails
import com.belriria.student.model.billing.StoreType
import features.MissingFeatureType
import java.io.Serializable

/** The information dialogs that the shop, the sales page and other screens show. */
sealed class InfoType : Serializable {
    /**
     * Data objects compare equal by type, so a copy read back from a Bundle still matches in an
     * equality lookup such as ShopFragment's FAQ list.
     */
    data object FaqWhyChooseBelririaPro : InfoType()
    data object Faq7DayTrial : InfoType()
    data object FaqGiftPro : InfoType()
    data object FaqLearnOnMultipleDevices : InfoType()
    data object FaqProVsFreeDifferences : InfoType()
    data object SupportProblemWithPro : InfoType()
    data object CrossPlatformSubscriptionWeb : InfoType()
    data object CrossPlatformSubscriptioniOS : InfoType()
    /**
     * Serializing this case also needs StoreType and PurchaseDetails to be Serializable, or
     * writing it into a Bundle fails.
     */
    data class PurchaseSuccess(val storeType: StoreType, val purchaseDetails: PurchaseDetails) : InfoType()
    data class RestorePurchaseSuccess(val purchases: List<String>) : InfoType()
    data class RestorePurchaseError(val message: String?) : InfoType()
    data class MissingFeature(val type: MissingFeatureType) : InfoType()
    data class PublicAdministrationExamRequirement(val borderInDays: Int, val durationInDays: Int) : InfoType()
}
