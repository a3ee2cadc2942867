package auth.state

import com.belriria.student.model.user.AuthenticationProvider

/** The sign-in buttons, by the provider each starts. */
enum class AuthButtonType(val provider: AuthenticationProvider) {
    FACEBOOK(AuthenticationProvider.FACEBOOK),
    GOOGLE(AuthenticationProvider.GOOGLE),
    DKT(AuthenticationProvider.DKT),
    ORGANIZATION(AuthenticationProvider.ORGANIZATION_CODE),
    TRIAL(AuthenticationProvider.TRIAL),
}
