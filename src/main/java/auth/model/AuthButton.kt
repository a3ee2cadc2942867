package auth.model

import auth.state.AuthButtonType

/** A sign-in button: its kind and its label. */
data class AuthButton(val type: AuthButtonType, val titleRes: Int)
