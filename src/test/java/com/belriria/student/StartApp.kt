package com.belriria.student

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.StubBackend
import com.belriria.student.feature.onboarding.OnboardingActivity
import modules.NetworkModule
import modules.StorageModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README): starts the stand-in backend on this machine, points the app's
 * api_base_url setting at it, opens the launcher under Robolectric, the Android host here, and prints
 * what the screen shows. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val backend = StubBackend.start(0)
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences(StorageModule.PREFERENCES, 0).edit()
                .putString(NetworkModule.API_BASE_URL, backend.url()).commit()
            val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
            // The launcher reads the session off the main thread: let its answer reach the screen.
            repeat(40) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
            println("== ${activity.javaClass.simpleName} (backend ${backend.url()})")
            print(activity.window.decorView)
        } finally {
            backend.stop()
        }
    }

    private fun print(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
    }
}
