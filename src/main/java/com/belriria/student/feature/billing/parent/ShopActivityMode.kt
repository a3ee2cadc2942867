package com.belriria.student.feature.billing.parent

/** Where the shop's host was opened from: the dashboard, or the onboarding before the first lesson. */
enum class ShopActivityMode {
    DASHBOARD,
    ONBOARDING,
}
