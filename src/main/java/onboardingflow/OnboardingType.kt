package onboardingflow

/** Which onboarding a user goes through. */
enum class OnboardingType { B2C, ORGANIZATION, DKT, NEPTUN, PUBLIC_ADMINISTRATION }
