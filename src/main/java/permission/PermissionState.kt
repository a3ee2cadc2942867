package permission

/** The answer to a runtime permission request. */
enum class PermissionState { GRANTED, DENIED, DENIED_PERMANENTLY }

/** Whether the permission is refused, for now or for good. */
fun PermissionState.isDenied(): Boolean = this != PermissionState.GRANTED
