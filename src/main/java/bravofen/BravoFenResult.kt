/*
 * Defines the two outcomes a BravoFen flow reports: cancel or success.
 */
package bravofen

sealed class BravoFenResult {
    data object Cancel : BravoFenResult()
    data object Success : BravoFenResult()
}
