/*
 * Three completion grades, in order: not completed, completed, perfectly completed.
 */
package completion

enum class CompletionState {
    NOT_COMPLETED,
    COMPLETED,
    PERFECTLY_COMPLETED,
}
