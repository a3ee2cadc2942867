package app.billing

import com.belriria.student.model.user.User

/** What a restore gave: the store ids of the purchases restored, and the user when the backend changed it. */
data class RestoreResult(
    val purchases: List<String>,
    val user: User? = null,
)
