/*
 * Opens the launcher under Robolectric and checks three things: the application hands out its
 * component consistently, the component's base URL is the localhost default, and the onboarding
 * title shows its English text.
 */
package com.belriria.student

import android.widget.TextView
import com.belriria.student.architecture.BelririaApplication
import com.belriria.student.feature.onboarding.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherOpensFromTheApplicationsComponent() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        val app = activity.application as BelririaApplication
        // Both sides read the same property, so this only passes if two reads return the very same
        // instance.
        assertSame(app.component, (activity.application as BelririaApplication).component)
        // This test writes no api_base_url setting and starts no backend, unlike the tests beside
        // it.
        assertEquals("http://localhost:8080/", app.component.baseUrl)
        assertEquals("Learn a language with Belriria", activity.findViewById<TextView>(R.id.onboarding_title)!!.text.toString())
    }
}
