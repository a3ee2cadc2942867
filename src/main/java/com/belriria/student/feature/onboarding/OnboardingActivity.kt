package com.belriria.student.feature.onboarding

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.onboarding.OnboardingSharedViewModel
import auth.AuthenticationHost
import base.BaseScreen
import androidx.core.os.bundleOf
import com.belriria.student.R
import com.belriria.student.architecture.BelririaApplication
import com.belriria.student.architecture.base.showErrors
import com.belriria.student.feature.dashboard.DashboardActivity
import com.belriria.student.feature.choice_dialog.Choice
import com.belriria.student.feature.choice_dialog.ChoiceDialog
import com.belriria.student.feature.deeplink.model.DeeplinkAction
import app.feature.languagechooser.ScreenActionCallback1
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import shop.shopIntent
import navigation.lessonIntent
import feature.dktoffboarding.DktOffboardingDialog
import com.belriria.student.feature.institutional_user.institutional_login.InstitutionalLoginFragment
import onboardingflow.OnboardingType
import kotlinx.coroutines.launch
import com.belriria.student.feature.onboarding.onboarding_item.OnboardingItemAction
import com.belriria.student.feature.onboarding.story_intro.ElmeNiaStage
import com.belriria.student.feature.onboarding.onboarding_item.OnboardingItemStep
import com.belriria.student.feature.onboarding.onboarding_item.OnboardingItemViewModelImpl
import com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginType
import com.belriria.student.model.user.AuthenticationProvider
import migration.LegacyMigrator
import n9.HeaderItem
import permission.PermissionState
import termsandconditions.TermsAndConditionsArgs
import thirdpartylogin.ThirdPartyLoginArgs
import user.repository.UserRepository

/**
 * The launcher: the onboarding host. It shows the splash until the view model routes: a signed-in user
 * whose onboarding is finished goes to the dashboard, anyone else gets the login choice, the terms when
 * they are not accepted, and after the login the language wizard. Its sheets (third-party login, terms,
 * organisation login, the public administration's e-mail check) are destinations of its nav host (graph
 * onboarding_graph). A public administration link (belriria://public-administration/<token>) starts its login;
 * a promotion code (belriria://promotion-code/<code>) waits for the login's routing (a coupon opens the sales page)
 * and goes to the dashboard as its startup action (Learn redeems it),
 * a DKT redirect (belriria://dkt?lessonId=&assignmentId=) starts the DKT login and then opens the assigned lesson,
 * a Neptun link (belriria://neptun/<token>?instituteId=&language=) switches the onboarding to Neptun, the debug lesson
 * picker's (belriria://debug-lessons/<mode>) goes to the dashboard, which opens the picker, and any other
 * link is a one-time login's (belriria://<key>/<token>). The login choice also offers the trial.
 */
class OnboardingActivity : AppCompatActivity(), AuthenticationHost, BaseScreen {

    internal lateinit var viewModel: OnboardingViewModelImpl
    /** The language wizard's list (target language, course, source language, level). */
    lateinit var wizard: OnboardingItemViewModelImpl
    lateinit var legacyMigrator: LegacyMigrator
    lateinit var userRepository: UserRepository

    /** What the dashboard does first: a promotion link's code. */
    private var startupAction: StartupAction? = null

    /** The link the dashboard opens (its graph's deep link): the debug lesson picker's. */
    private var dashboardLink: Uri? = null

    /** A screen the launcher opened (a coupon's or a locked DKT lesson's sales page, a DKT lesson) closed: on with the routing. */
    private val opened = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { viewModel.navigateForward() }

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
        listenToSheets()
        // A public administration user (their deeplink) signs in through the public administration's terms, a Neptun
        // student (their link) with the link's token.
        lifecycleScope.launch {
            viewModel.getOnboardingType().collect { type ->
                findViewById<View>(R.id.onboarding_sign_in)!!.setOnClickListener {
                    if (type == OnboardingType.PUBLIC_ADMINISTRATION) viewModel.onPublicAdministrationClicked()
                    else if (type == OnboardingType.NEPTUN) viewModel.onAuthButtonClicked(AuthenticationProvider.NEPTUN)
                    else navController.navigate(R.id.thirdPartyLoginFragment, ThirdPartyLoginArgs(ThirdPartyLoginType.Welcome).toBundle())
                }
            }
        }
        if (savedInstanceState == null) intent.data?.let { link ->
            when (link.host) {
                PUBLIC_ADMINISTRATION_HOST -> link.lastPathSegment
                    ?.let { viewModel.onPublicAdministrationLogin(DeeplinkAction.PublicAdministrationLogin(it)) }
                PROMOTION_CODE_HOST -> viewModel.onDeeplinkActionReceived(DeeplinkAction.PromotionCode(link.lastPathSegment))
                DKT_HOST -> ScreenActionCallback1(this, 5).invoke(DeeplinkAction.DktRedirect(
                    link.getQueryParameter("lessonId")?.toLongOrNull(), link.getQueryParameter("assignmentId")?.toLongOrNull()))
                NEPTUN_HOST -> link.lastPathSegment?.let { viewModel.onNeptunLoginDeeplink(
                    DeeplinkAction.NeptunLogin(it, link.getQueryParameter("instituteId").orEmpty(), link.getQueryParameter("language"))) }
                DEBUG_LESSONS_HOST -> dashboardLink = link
                // Signed in once the session store is ready (it is set up below as well).
                else -> lifecycleScope.launch { legacyMigrator.migrate(); viewModel.handleDeeplink(DeeplinkAction.Route(link.toString())) }
            }
        }
        // The trial: learning without an account, through the terms like the other logins.
        findViewById<View>(R.id.onboarding_trial)!!.setOnClickListener { viewModel.onAuthButtonClicked(AuthenticationProvider.TRIAL) }
        lifecycleScope.launch { viewModel.getActionsFlow().collect(::onAction) }
        showErrors({ this }, viewModel)
        lifecycleScope.launch { wizard.actions.collect(::onWizardAction) }
        lifecycleScope.launch {
            wizard.items.collect { items ->
                (items.firstOrNull() as? HeaderItem)?.titleResId?.takeIf { it != 0 && screen == Screen.LANGUAGE_WIZARD }
                    ?.let { findViewById<TextView>(R.id.onboarding_step)?.setText(it) }
            }
        }
        lifecycleScope.launch {
            ViewModelProvider(this@OnboardingActivity)[OnboardingSharedViewModel::class.java].lessonNavigation.collect {
                navController.navigate(R.id.studyPlanFragment, bundleOf("lessonType" to it))
            }
        }
        lifecycleScope.launch {
            viewModel.providerLogins.collect {
                if (it == AuthenticationProvider.ORGANIZATION_CODE) navController.navigate(R.id.organizationLoginFragment)
                else viewModel.loginWithProvider(this@OnboardingActivity, it)
            }
        }
        lifecycleScope.launch {
            viewModel.getShouldShowSplash().collect { splash -> if (!splash && screen == Screen.SPLASH) show(Screen.LOGIN_CHOICE) }
        }
        lifecycleScope.launch {
            legacyMigrator.migrate()
            viewModel.markDeeplinkProcessingFinished()
            val user = userRepository.getCurrentUser()
            // A DKT link goes on through the DKT login, or the B2C → DKT switch, that it started.
            if (user.token.isEmpty()) viewModel.hideSplash()
            else if (intent.data?.host != DKT_HOST) viewModel.onLoginSuccess(markAsOnboardingFinished = false)
        }
    }

    private fun onAction(action: OnboardingAction) {
        when (action) {
            is OnboardingAction.TermsAndConditions -> {
                show(Screen.TERMS)
                navController.navigate(R.id.termsAndConditionsFragment, TermsAndConditionsArgs(action.termsAndConditionsType).toBundle())
            }
            OnboardingAction.NotificationPermission -> {
                show(Screen.NOTIFICATION_PERMISSION)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), NOTIFICATION_REQUEST)
                }
            }
            OnboardingAction.Navigate -> {
                show(Screen.LANGUAGE_WIZARD)
                wizard.setOnboardingStep(OnboardingItemStep.TargetLanguageStep)
                navController.navigate(R.id.onboardingItemFragment)
            }
            OnboardingAction.OnboardingFinished -> show(Screen.DASHBOARD)
            is OnboardingAction.DeeplinkAction -> startupAction = StartupAction.RedeemPromotionCode(action.action.code)
            OnboardingAction.ConsentRequest -> navController.navigate(R.id.choiceDialog)
            OnboardingAction.DktParentWelcome -> navController.navigate(R.id.dktOffboardingDialog)
            OnboardingAction.ProCoupon, OnboardingAction.DiscountCoupon ->
                opened.launch(shopIntent(this, ShopActivityStartDestination.Sales(SalesMode.FetchByPosition(SalesPosition.ONBOARDING))))
            is OnboardingAction.OpenDktLesson -> opened.launch(
                if (action.locked) shopIntent(this, ShopActivityStartDestination.Sales(SalesMode.FetchByPosition(SalesPosition.LOCKED_CONTENT)))
                else lessonIntent(this, action.arguments))
            is OnboardingAction.DktProfileRedirect -> viewModel.loginWithProvider(this, AuthenticationProvider.DKT)
            is OnboardingAction.B2cToDktLogin ->
                navController.navigate(R.id.institutionalLoginFragment, InstitutionalLoginFragment.b2cToDktArguments(action.isPro))
            is OnboardingAction.PublicAdministrationEmailCheck -> navController.navigate(
                R.id.institutionalLoginFragment, InstitutionalLoginFragment.arguments(action.authToken, action.pollToken),
            )
            else -> Unit
        }
    }

    /** Each wizard step opens the next one; its end opens the story intro, which leads into the study plan. */
    private fun onWizardAction(action: OnboardingItemAction) {
        when (action) {
            is OnboardingItemAction.OpenCourseType -> wizard.setOnboardingStep(OnboardingItemStep.CourseTypeStep(action.targetLanguage))
            is OnboardingItemAction.OpenCourseChooser -> wizard.setOnboardingStep(OnboardingItemStep.CourseChooserStep(action.targetLanguage))
            is OnboardingItemAction.OpenSourceLanguage -> wizard.setOnboardingStep(OnboardingItemStep.SourceLanguageStep(action.targetLanguage))
            is OnboardingItemAction.OpenLanguageLevel -> wizard.setOnboardingStep(OnboardingItemStep.LanguageLevelStep(action.targetLanguage))
            OnboardingItemAction.OnboardingFinished -> navController.navigate(R.id.elmeNiaFragment, bundleOf("stage" to ElmeNiaStage.FIRST))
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

    /** A login's activity (Facebook's) answers here: its result goes to the authenticator, which hands it on. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewModel.handleActivityResult(this, this, requestCode, resultCode, data)
    }

    private fun show(screen: Screen) {
        this.screen = screen
        findViewById<TextView>(R.id.onboarding_step)?.setText(screen.titleRes)
        for (button in listOf(R.id.onboarding_sign_in, R.id.onboarding_trial)) {
            findViewById<View>(button)?.visibility = if (screen == Screen.LOGIN_CHOICE) View.VISIBLE else View.GONE
        }
        if (screen == Screen.DASHBOARD) {
            startActivity(Intent(this, DashboardActivity::class.java).putExtra(DashboardActivity.STARTUP_ACTION, startupAction)
                .setData(dashboardLink))
            finish()
        }
    }

    /** The nav host of the onboarding sheets and pages. */
    val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.onboarding_nav_host) as NavHostFragment).navController

    /**
     * The sheets' results: the provider picked on the third-party sheet, the accepted terms (on to the login),
     * the organisation login's USER_CREDENTIALS and the public administration's e-mail check (signed in), the
     * consent choice saved and the DKT parent's welcome (on with the routing, or signed out: the login choice), the
     * B2C → DKT switch's end, and the study plan's way home (the onboarding is marked finished: the dashboard).
     */
    private fun listenToSheets() {
        val sheets = supportFragmentManager.findFragmentById(R.id.onboarding_nav_host)!!.childFragmentManager
        sheets.setFragmentResultListener("THIRD_PARTY_LOGIN_REQUEST_KEY", this) { _, bundle ->
            @Suppress("DEPRECATION")
            viewModel.onAuthButtonClicked(bundle.getSerializable("THIRD_PARTY_LOGIN_TYPE") as AuthenticationProvider)
        }
        sheets.setFragmentResultListener("TERMS_AND_CONDITIONS_REQUEST_KEY", this) { _, _ -> viewModel.startLogin() }
        sheets.setFragmentResultListener(ChoiceDialog.REQUEST_KEY, this) { _, _ -> viewModel.onContinueClicked() }
        sheets.setFragmentResultListener(DktOffboardingDialog.REQUEST_KEY, this) { _, bundle ->
            if (bundle.getBoolean(DktOffboardingDialog.CONTINUE)) viewModel.onContinueClicked()
            else {
                // Signed out: the DKT sign-on's session ends as well.
                viewModel.clearSession()
                show(Screen.LOGIN_CHOICE)
            }
        }
        sheets.setFragmentResultListener("STUDY_PLAN_REQUEST_KEY", this) { _, _ ->
            // Offline, the mark fails and the next start shows the onboarding again.
            lifecycleScope.launch { runCatching { userRepository.markOnboardingFinished() }; show(Screen.DASHBOARD) }
        }
        for (signedIn in listOf("USER_CREDENTIALS_REQUEST_KEY", InstitutionalLoginFragment.REQUEST_KEY)) {
            sheets.setFragmentResultListener(signedIn, this) { _, bundle ->
                // The B2C → DKT switch's end: on to the DKT login, or on with the user kept aside.
                if (bundle.containsKey(InstitutionalLoginFragment.B2C_TO_DKT)) viewModel.onReplacedProfileChoice(
                    if (bundle.getBoolean(InstitutionalLoginFragment.B2C_TO_DKT)) Choice.REPLACED_B2C_WITH_DKT_PROFILE else Choice.CONTINUE_WITH_OLD_B2C_USER)
                else {
                    viewModel.onLoginEnded(null)
                    viewModel.onLoginSuccess(markAsOnboardingFinished = true)
                }
            }
        }
    }

    private companion object {
        const val NOTIFICATION_REQUEST = 17
        const val PUBLIC_ADMINISTRATION_HOST = "public-administration"
        const val PROMOTION_CODE_HOST = "promotion-code"
        const val DKT_HOST = "dkt"
        const val NEPTUN_HOST = "neptun"
        const val DEBUG_LESSONS_HOST = "debug-lessons"
    }
}
