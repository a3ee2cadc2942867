package analytics

/** The screen an analytics event happened on. */
enum class Screen { HOME, ONBOARDING, PROFILE }
