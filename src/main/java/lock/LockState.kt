/*
 * Two states something can be in: locked or unlocked.
 */
package lock

enum class LockState {
    LOCKED,
    UNLOCKED,
}
