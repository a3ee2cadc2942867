package com.belriria.student.feature.onboarding

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belriria.student.R
import com.belriria.student.architecture.BelririaApplication

/** The launcher: the onboarding host. */
class OnboardingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as BelririaApplication).component
        setContentView(R.layout.activity_onboarding)
    }
}
