package com.belriria.student.feature.onboarding

import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.belriria.student.R
import com.belriria.student.architecture.BelririaApplication
import kotlinx.coroutines.launch
import migration.LegacyMigrator
import permission.PermissionState
import user.repository.UserRepository

/**
 * The launcher: the onboarding host. It shows the splash until the view model routes: a signed-in user
 * whose onboarding is finished goes to the dashboard, anyone else gets the login choice, the terms when
 * they are not accepted, and after the login the language wizard.
 */
class OnboardingActivity : AppCompatActivity() {

    internal lateinit var viewModel: OnboardingViewModelImpl
    lateinit var legacyMigrator: LegacyMigrator
    lateinit var userRepository: UserRepository

    /** The screen the host shows now (its title says which). */
    var screen: Screen = Screen.SPLASH
        private set

    enum class Screen(val titleRes: Int) {
        SPLASH(R.string.onboarding_splash),
        LOGIN_CHOICE(R.string.onboarding_login_choice),
        TERMS(R.string.onboarding_terms),
        NOTIFICATION_PERMISSION(R.string.onboarding_notification_permission),
        LANGUAGE_WIZARD(R.string.onboarding_language_wizard),
        DASHBOARD(R.string.onboarding_dashboard),
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as BelririaApplication).component.inject(this)
        setContentView(R.layout.activity_onboarding)
        lifecycleScope.launch { viewModel.getActionsFlow().collect(::onAction) }
        lifecycleScope.launch { viewModel.providerLogins.collect { viewModel.loginWithProvider(this@OnboardingActivity, it) } }
        lifecycleScope.launch {
            viewModel.getShouldShowSplash().collect { splash -> if (!splash && screen == Screen.SPLASH) show(Screen.LOGIN_CHOICE) }
        }
        lifecycleScope.launch {
            legacyMigrator.migrate()
            viewModel.markDeeplinkProcessingFinished()
            val user = userRepository.getCurrentUser()
            if (user.token.isNotEmpty()) viewModel.onLoginSuccess(markAsOnboardingFinished = false) else viewModel.hideSplash()
        }
    }

    private fun onAction(action: OnboardingAction) {
        when (action) {
            is OnboardingAction.TermsAndConditions -> show(Screen.TERMS)
            OnboardingAction.NotificationPermission -> {
                show(Screen.NOTIFICATION_PERMISSION)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), NOTIFICATION_REQUEST)
                }
            }
            OnboardingAction.Navigate -> show(Screen.LANGUAGE_WIZARD)
            OnboardingAction.OnboardingFinished -> show(Screen.DASHBOARD)
            else -> Unit
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == NOTIFICATION_REQUEST) {
            val granted = grantResults.firstOrNull() == android.content.pm.PackageManager.PERMISSION_GRANTED
            viewModel.onPermissionStateChanged(if (granted) PermissionState.GRANTED else PermissionState.DENIED)
        }
    }

    private fun show(screen: Screen) {
        this.screen = screen
        findViewById<TextView>(R.id.onboarding_step)?.setText(screen.titleRes)
    }

    private companion object {
        const val NOTIFICATION_REQUEST = 17
    }
}
