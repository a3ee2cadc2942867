package locale

/** Locales the app switches to for a kind of user: public administration users get Hungarian. */
enum class AppLocale(val languageCode: String) {
    PUBLIC_ADMINISTRATION("hu"),
}

/** DEFAULT follows the device's language; CUSTOM keeps a language the app set. */
enum class LocaleMode { DEFAULT, CUSTOM }
