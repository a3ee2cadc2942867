package termsandconditions

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs
import com.belriria.student.feature.onboarding.terms_and_conditions.TermsAndConditionsType

/** The terms sheet's navigation argument: which terms it shows (the nav-args class Safe Args would write). */
data class TermsAndConditionsArgs(val type: TermsAndConditionsType) : NavArgs {
    fun toBundle(): Bundle = bundleOf("type" to type)

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TermsAndConditionsArgs {
            @Suppress("DEPRECATION")
            val type = requireNotNull(bundle.getSerializable("type") as TermsAndConditionsType?) {
                "Required argument \"type\" is missing"
            }
            return TermsAndConditionsArgs(type)
        }
    }
}
