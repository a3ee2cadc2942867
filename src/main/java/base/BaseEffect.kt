package base

/** One-off effects that many screens share. */
sealed class BaseEffect {
    /** An error to show; [publicAdministrationAuthToken] lets the view offer the public administration's help address. */
    data class ErrorEffect(
        val throwable: Throwable? = null,
        val publicAdministrationAuthToken: String? = null,
    ) : BaseEffect()
}
