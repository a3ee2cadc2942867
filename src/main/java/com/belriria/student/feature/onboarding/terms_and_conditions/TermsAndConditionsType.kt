package com.belriria.student.feature.onboarding.terms_and_conditions

/** Which terms the sheet shows: the app's own, or the public administration's. */
enum class TermsAndConditionsType { B2C, PUBLIC_ADMINISTRATION }
