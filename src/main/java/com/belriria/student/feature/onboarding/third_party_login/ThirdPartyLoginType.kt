package com.belriria.student.feature.onboarding.third_party_login

/** Where the third-party login sheet opens: on the welcome screen, the study plan, or a pro welcome. */
sealed class ThirdPartyLoginType : java.io.Serializable {
    data object Welcome : ThirdPartyLoginType()
    data object StudyPlan : ThirdPartyLoginType()
    data class ProWelcome(val type: ProWelcomeType) : ThirdPartyLoginType()

    enum class ProWelcomeType { TRIAL, NO_TRIAL, COUPON }
}
