/*
 * Carries the login sheet's type through navigation as a serializable Bundle entry under
 * thirdPartyLoginType, written by toBundle and read back by fromBundle.
 */
package thirdpartylogin

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs
import com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginType

/** The third-party login sheet's navigation argument: where it opens (the nav-args class Safe Args would write). */
data class ThirdPartyLoginArgs(val thirdPartyLoginType: ThirdPartyLoginType) : NavArgs {
    fun toBundle(): Bundle = bundleOf("thirdPartyLoginType" to thirdPartyLoginType)

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ThirdPartyLoginArgs {
            // Gives the bundle this class's loader before its serializable value is read.
            bundle.classLoader = ThirdPartyLoginArgs::class.java.classLoader
            // A missing entry makes requireNotNull throw IllegalArgumentException.
            @Suppress("DEPRECATION")
            val type = requireNotNull(bundle.getSerializable("thirdPartyLoginType") as ThirdPartyLoginType?) {
                "Required argument \"thirdPartyLoginType\" is missing"
            }
            return ThirdPartyLoginArgs(type)
        }
    }
}
