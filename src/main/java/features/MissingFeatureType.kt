package features

/** A feature the app shows but does not offer yet. */
enum class MissingFeatureType {
    LEADERBOARD,
    CERTIFICATES,
}
