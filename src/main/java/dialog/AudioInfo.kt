package dialog

/**
 * An evaluated answer as a screen with a HUD (ScreenWithHudBinding) shows it under the exercise: whether it
 * is right, the right answer ([target]), a note, a description, details and the evaluated items, and whether
 * it was evaluated online.
 */
interface AudioInfo {
    fun isOnline(): Boolean
    fun isSuccessful(): Boolean
    fun target(): String?
    fun note(): String?
    fun description(): String?
    fun details(): String?
    fun items(): List<*>?
}
