package com.belriria.student.feature.onboarding

/** What the dashboard does first, as the launcher hands it on: a promotion link's code, redeemed on Learn. */
sealed class StartupAction : java.io.Serializable {
    data class RedeemPromotionCode(val code: String?) : StartupAction()
}
