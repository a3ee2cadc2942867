package model

/** Which backend the app was built for: the store build, or the stage and UAT test builds. */
enum class Flavor { PRODUCTION, STAGE, UAT }
