package com.belriria.student.model.billing.sales

import java.io.Serializable

/** How the sales screen gets its offer: fetched for a position, or already loaded by the caller. */
sealed class SalesMode : Serializable {
    data class FetchByPosition(val position: SalesPosition) : SalesMode()
    data class Preloaded(val salesInfo: SalesInfo) : SalesMode()
}

/** Where in the app the sales screen or the shop was opened from. */
enum class SalesPosition {
    SHOP,
    ONBOARDING,
    ESP_ONBOARDING,
    WEEKEND,
    LOCKED_CONTENT,
    NO_MORE_TIME,
    LEVEL_UP,
}

/**
 * The backend's offer for one position: whether the user may still start a trial, the product offered,
 * and the notification it came with, if any.
 */
data class SalesInfo(
    val salesPosition: SalesPosition,
    val userHasTrial: Boolean,
    val storeId: String? = null,
    val notificationId: Long? = null,
) : Serializable
