package permission

/** The answer to a runtime permission request. */
enum class PermissionState { GRANTED, DENIED }
