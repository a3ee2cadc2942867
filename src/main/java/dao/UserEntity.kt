package dao

/**
 * One stored user: [rowId] is the row (100 the signed-in user, 99 a user kept aside), [id] the user's own
 * id; the languages are kept by code, the rest of the user as JSON ([data]).
 */
data class UserEntity(
    val rowId: Long,
    val id: Long,
    val token: String,
    val targetLanguage: String?,
    val sourceLanguage: String?,
    val dailyCount: Int,
    val data: String,
) {
    fun copyWithId(rowId: Long): UserEntity = copy(rowId = rowId)
}
