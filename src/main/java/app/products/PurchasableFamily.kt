package app.products

/** Whether a purchasable product is for one learner or is the family plan. */
enum class PurchasableFamily {
    SINGLE,
    FAMILY,
}
