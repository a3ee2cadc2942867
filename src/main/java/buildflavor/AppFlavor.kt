package buildflavor

/** The build's flavour (the store it is built for). This build has one. */
enum class AppFlavor { GOOGLE_PLAY }
