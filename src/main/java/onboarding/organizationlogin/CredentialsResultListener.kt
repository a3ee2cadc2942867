/*
 * Runs a callback when a result arrives under the credentials request key, ignoring the result's
 * bundle.
 */
package onboarding.organizationlogin

import androidx.fragment.app.setFragmentResultListener
import com.belriria.student.architecture.base.BaseFragment

fun BaseFragment.setCredentialsResultListener(listener: () -> Unit) {
    setFragmentResultListener("USER_CREDENTIALS_REQUEST_KEY") { _, _ ->
        listener()
    }
}
