/*
 * Binds the third-party login layout to an anonymous ThirdPartyLoginViewModel whose login type is
 * a StateFlow held by the test, starting at Welcome. The first bind shows the welcome title and
 * the welcome view, with the continue button gone. Switching the flow to StudyPlan changes the
 * subtitle and hides the welcome view. The continue button's click is routed to onDismiss.
 */
package app.databinding

import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import androidx.databinding.DataBindingUtil
import auth.model.AuthButton
import com.belriria.student.R
import com.belriria.student.feature.onboarding.third_party_login.StreakAction
import com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginType
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import thirdpartylogin.ThirdPartyLoginViewModel
import java.time.Duration

/** The sign-in sheet's texts and continue button follow the login type. */
@RunWith(RobolectricTestRunner::class)
class ThirdPartyLoginBindingTest {
    @Test
    fun textsAndContinueFollowTheLoginType() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val binding = DataBindingUtil.inflate<ThirdPartyLoginBinding>(activity.layoutInflater, R.layout.third_party_login, null, false)
        activity.setContentView(binding.root)
        val type = MutableStateFlow<ThirdPartyLoginType>(ThirdPartyLoginType.Welcome)
        var dismissed = 0
        binding.setViewModel(object : ThirdPartyLoginViewModel {
            // A getter that throws, so any read of actions by the binding fails the test.
            override val actions get() = throw UnsupportedOperationException()
            // An empty flow, so no error ever reaches the layout.
            override val errors = kotlinx.coroutines.flow.emptyFlow<base.ErrorEvent>()
            override val thirdPartyLoginType = type
            override val authButtons = MutableStateFlow(emptyList<AuthButton>())
            // Writes through to the same flow the binding observes, so a type set from the layout
            // changes what it shows.
            override fun setThirdPartyLoginType(thirdPartyLoginType: ThirdPartyLoginType) { type.value = thirdPartyLoginType }
            override fun onAuthButtonClicked(item: AuthButton) {}
            override fun onDismiss() { dismissed++ }
        })
        // As the fragment does: the view model first, then the owner.
        binding.lifecycleOwner = activity
        binding.executePendingBindings()
        assertEquals(activity.getString(R.string.login_title_welcome), binding.titleText.text.toString())
        assertEquals(View.VISIBLE, binding.welcomeView.visibility)
        assertEquals(View.GONE, binding.continueButton.visibility)

        // The type changes after the first bind; the 100 ms idle below lets the bound collector
        // update the texts and visibility.
        type.value = ThirdPartyLoginType.StudyPlan
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(activity.getString(R.string.login_subtitle_study_plan), binding.subtitleText.text.toString())
        assertEquals(View.GONE, binding.welcomeView.visibility)
        // The button's click listener calls onDismiss, which the counter records once.
        binding.continueButton.performClick()
        assertEquals(1, dismissed)
    }
}
