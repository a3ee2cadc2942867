package config

/** The build's sign-in flavour: which sign-in services the build offers. This build has one. */
enum class AuthFlavor { STANDARD }
