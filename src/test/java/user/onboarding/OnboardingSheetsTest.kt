package user.onboarding

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.belriria.student.R
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.feature.onboarding.OnboardingActivity.Screen
import com.belriria.student.feature.onboarding.organization_login.OrganizationLoginFragment
import com.belriria.student.feature.onboarding.terms_and_conditions.TermsAndConditionsFragment
import com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginFragment
import kotlinx.coroutines.runBlocking
import migration.LegacyMigrator
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import permission.PermissionState
import user.UserTestSupport

/** A26, A29–A31 from the launcher: the login choice's sheets (third-party login, terms, organisation login). */
@RunWith(RobolectricTestRunner::class)
class OnboardingSheetsTest : UserTestSupport() {

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun OnboardingActivity.sheet(): Fragment? =
        (supportFragmentManager.findFragmentById(R.id.onboarding_nav_host) as NavHostFragment).childFragmentManager.fragments.lastOrNull()

    /** From the login choice: the sign-in sheet, and its organisation-code button. */
    private fun OnboardingActivity.pickOrganizationOnTheSignInSheet() {
        await { screen == Screen.LOGIN_CHOICE }
        findViewById<View>(R.id.onboarding_sign_in)!!.performClick()
        await { sheet() is ThirdPartyLoginFragment && (sheet()!!.view?.findViewById<RecyclerView>(R.id.third_party_login_recycler)?.childCount ?: 0) > 0 }
        val buttons = sheet()!!.requireView().findViewById<RecyclerView>(R.id.third_party_login_recycler)!!
        val label = getString(R.string.auth_button_organization)
        (0 until buttons.childCount).map { buttons.getChildAt(it) }.first { (it as TextView).text == label }.performClick()
    }

    @Test
    fun signInSheetThenTheTermsThenTheOrganisationLogin() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        activity.pickOrganizationOnTheSignInSheet()
        await { activity.screen == Screen.TERMS && activity.sheet() is TermsAndConditionsFragment }

        val terms = activity.sheet()!! as TermsAndConditionsFragment
        val binding = androidx.databinding.DataBindingUtil.findBinding<app.databinding.TermsAndConditionsBinding>(terms.requireView())!!
        binding.subtitleCheckbox.checkbox.performClick()
        await { terms.viewModel.buttonState.value }
        binding.loadingButton.root.performClick()
        await { activity.screen == Screen.NOTIFICATION_PERMISSION }
        assertTrue(runBlocking { user.userRepository.getCurrentUser() }.isTermsAndConditionsAccepted)

        activity.viewModel.onPermissionStateChanged(PermissionState.GRANTED)
        await { activity.sheet() is OrganizationLoginFragment }
    }

    @Test
    fun organisationCodeLoginReachesTheWizard() {
        runBlocking {
            LegacyMigrator(user.userRepository).migrate()
            user.userRepository.saveUserSession(user.userRepository.getCurrentUser().copy(isTermsAndConditionsAccepted = true))
        }
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        await { (activity.viewModel.getTermsAcceptedFlow() as kotlinx.coroutines.flow.StateFlow<Boolean>).value }
        activity.pickOrganizationOnTheSignInSheet()
        await { activity.screen == Screen.NOTIFICATION_PERMISSION }
        activity.viewModel.onPermissionStateChanged(PermissionState.DENIED)
        await { activity.sheet() is OrganizationLoginFragment }

        val login = activity.sheet() as OrganizationLoginFragment
        login.binding.inputLayout.input.setText("ACME")
        login.binding.passwordLayout.input.setText("acme-2024")
        await { login.viewModel.isLoginEnabled.value }
        login.binding.loginButton.root.performClick()
        await { activity.screen == Screen.LANGUAGE_WIZARD }
        assertTrue(runBlocking { user.userRepository.getCurrentUser() }.isOrganizationMember)
    }
}
