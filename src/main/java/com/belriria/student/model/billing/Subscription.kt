package com.belriria.student.model.billing

/** A subscription the backend granted the user: the product, its days, and when it ends (epoch ms). */
data class Subscription(
    val storeId: String?,
    val periodDays: Int,
    val expiresAt: Long,
)

/** A purchase as the backend keeps it for the user. */
data class UserPurchase(
    val storeId: String,
    val purchaseToken: String,
    val purchasedAt: Long,
)
