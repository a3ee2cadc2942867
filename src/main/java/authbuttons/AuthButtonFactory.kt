package authbuttons

import auth.model.AuthButton
import auth.state.AuthButtonType
import com.belriria.student.R
import com.belriria.student.model.core.LanguageRes

/**
 * The sign-in buttons a sheet offers: Google and Facebook always; DKT where the app speaks Hungarian
 * (the DKT schools are Hungarian); the organisation code only on the welcome sheet.
 */
object AuthButtonFactory {
    fun createAuthButtons(languageCode: String, isWelcome: Boolean = true): List<AuthButton> = buildList {
        add(AuthButton(AuthButtonType.GOOGLE, R.string.auth_button_google))
        add(AuthButton(AuthButtonType.FACEBOOK, R.string.auth_button_facebook))
        if (languageCode == LanguageRes.HU.code) add(AuthButton(AuthButtonType.DKT, R.string.auth_button_dkt))
        if (isWelcome) add(AuthButton(AuthButtonType.ORGANIZATION, R.string.auth_button_organization))
    }
}
