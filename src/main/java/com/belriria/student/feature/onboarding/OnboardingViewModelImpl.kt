/*
 * Drives the onboarding and login screens. It turns user-profile updates, deeplinks and button
 * clicks into one-shot OnboardingAction messages on the actions channel, and into state flows for
 * the splash, the loading indicator and the onboarding type. Auth buttons and the DKT, Neptun and
 * public-administration deeplinks each record a redirect or provider, and most of them then call
 * startLogin. After login, onLoginSuccess leads to onLoggedIn and then navigateForward, which
 * picks the next screen from the current user. Every write to the splash flag here sets it to
 * false, so once hidden it stays hidden for the view model's lifetime.
 */
package com.belriria.student.feature.onboarding

import android.os.Build
import androidx.lifecycle.viewModelScope
import com.belriria.student.feature.choice_dialog.Choice
import com.belriria.student.feature.deeplink.model.DeeplinkAction
import com.belriria.student.feature.onboarding.terms_and_conditions.TermsAndConditionsType
import com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginType
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.SourceLanguage
import com.belriria.student.model.user.AuthenticationProvider
import com.belriria.student.model.user.CouponType
import com.belriria.student.model.user.User
import analytics.AnalyticsEvent
import analytics.Analytics
import analytics.EventKey
import eventbus.EventBus
import eventbus.EventBusEvent
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import kotlinx.coroutines.delay
import lock.LockState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import auth.Authenticator
import auth.BaseViewModel
import auth.DeviceRegistrar
import onboardingflow.OnboardingType
import onboardingflow.OnboardingViewModel
import crash.CrashReporter
import settings.AppSettingsRepository
import usersettings.LessonIntroType
import usersettings.UserSettingsRepository
import classroom.ClassroomRepository
import lesson.LessonRepository
import user.repository.UserRepository
import locale.AppLocale
import locale.AppLocaleController
import migration.LegacyMigrator
import notifications.NotificationRepository
import action.ActionChannel
import action.ActionChannels
import permission.PermissionState

/**
 * The crash reporter, user repository, analytics, event bus, authenticator and device registrar
 * are passed on to BaseViewModel. osVersion decides whether login first asks for notification
 * permission. systemLanguageCode is read lazily, on each DKT lesson fetch.
 */
internal class OnboardingViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    authenticator: Authenticator,
    deviceRegister: DeviceRegistrar,
    private val analytics: Analytics,
    private val appSettingsRepository: AppSettingsRepository,
    private val userSettingsRepository: UserSettingsRepository,
    private val notificationRepository: NotificationRepository,
    private val osVersion: Int,
    private val lessonRepository: LessonRepository,
    private val classroomRepository: ClassroomRepository,
    private val eventBus: EventBus,
    private val legacyMigrator: LegacyMigrator,
    private val appLocaleController: AppLocaleController,
    private val systemLanguageCode: javax.inject.Provider<String>,
) : OnboardingViewModel, BaseViewModel(
    crashlytics,
    userRepository,
    analytics,
    eventBus,
    authenticator,
    deviceRegister,
) {

    /**
     * Starts as Welcome. It is only written by setThirdPartyLoginType and only read by
     * isWelcomeThirdPartyLogin.
     */
    private val thirdPartyLoginType: MutableStateFlow<ThirdPartyLoginType> =
        MutableStateFlow(ThirdPartyLoginType.Welcome)

    /**
     * Every navigation decision in this class is sent here. getActions and getActionsFlow both
     * return this same channel.
     */
    private val actions = ActionChannels.create<OnboardingAction>(this)

    /**
     * Sharing starts eagerly so that .value can be read synchronously, as
     * isOrganizationCodeContinue does. Because mapNotNull drops a null user, the last known value
     * is kept rather than reset to false.
     */
    private val isTermsAndConditionsAccepted: StateFlow<Boolean> = userRepository
        .observeUser(100L)
        .mapNotNull { it?.isTermsAndConditionsAccepted }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)
    private val isMarketingConsentAccepted: StateFlow<Boolean> = userRepository
        .observeUser(100L)
        .mapNotNull { it?.isMarketingConsentAccepted }
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = false)
    /**
     * Built as a StateFlow like the two flags above, but typed as Flow, so
     * getIsAnalyticalConsentAccepted offers no synchronous value.
     */
    private val isAnalyticalConsentAccepted: Flow<Boolean> = userRepository
        .observeUser(100L)
        .mapNotNull { it?.isAnalyticalConsentAccepted }
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = false)

    private val _shouldShowSplash = MutableStateFlow(true)
    private val shouldShowSplash = _shouldShowSplash.asStateFlow()

    /**
     * Set only by onPublicAdministrationLogin and never cleared here. While true, onboardingType
     * is PUBLIC_ADMINISTRATION whatever the user is.
     */
    private val isPublicAdministrationLoginFlowInProgress = MutableStateFlow(false)
    /**
     * Set by onNeptunLoginDeeplink and never cleared here.
     */
    private val isNeptunLoginFlowInProgress = MutableStateFlow(false)
    /**
     * Limits the DKT parent welcome to once per view model: it is set right after the action is
     * sent.
     */
    private val isWelcomeDktParentMessageShown = MutableStateFlow(false)
    /**
     * The branches are checked in order, so the in-progress flags beat the user's memberships. For
     * example, a DKT member arriving through a Neptun deeplink gets NEPTUN. filterNotNull holds
     * back every combination until a user exists, so B2C is reported until then.
     */
    private val onboardingType: StateFlow<OnboardingType> =
        combine(
            isPublicAdministrationLoginFlowInProgress,
            isNeptunLoginFlowInProgress,
            userRepository.observeUser(100L).filterNotNull(),
        ) { isPublicAdministrationLoginFlowInProgress, isNeptunLoginFlowInProgress, user ->
            when {
                isPublicAdministrationLoginFlowInProgress -> OnboardingType.PUBLIC_ADMINISTRATION
                isNeptunLoginFlowInProgress -> OnboardingType.NEPTUN
                user.isDktMember -> OnboardingType.DKT
                user.isOrganizationMember -> OnboardingType.ORGANIZATION
                else -> OnboardingType.B2C
            }
        }.stateIn(viewModelScope, sharingStarted, OnboardingType.B2C)

    private val _isLoading = MutableStateFlow(false)
    private val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * replay = 1 lets a collector that starts late still see the finish signal. The extra buffer
     * lets the non-suspending tryEmit in markDeeplinkProcessingFinished succeed.
     */
    private val isDeeplinkProcessingFinished = MutableSharedFlow<Boolean>(
        replay = 1,
        extraBufferCapacity = 5,
    )
    private val isInitRexUserCompleted = MutableStateFlow(false)
    /**
     * Unlike the consent flags, a null user maps to false here, so a signed-out state reads as not
     * onboarded.
     */
    private val isOnboardingFinished = userRepository
        .observeUser(100L)
        .map { it?.isOnboardingFinished() ?: false }
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = false)

    /**
     * Each coroutine is tied to viewModelScope, so these subscriptions stop when the view model is
     * cleared.
     */
    init {
        viewModelScope.launch {
        }
        viewModelScope.launch {
            eventBus.subscribe(EventBusEvent.DktRedirect::class) {
                // A redirect from the event bus assumes the user is already signed in, so it goes
                // straight to post-login routing rather than starting a login.
                handleDktRedirect(it.action)
            }
        }
        viewModelScope.launch {
            eventBus.subscribe(EventBusEvent.ActionResult::class) {
                // Event-bus action results take the same path as a promotion-code deeplink: the
                // code is stored and announced.
                onDeeplinkActionReceived(it.action)
            }
        }
        viewModelScope.launch {
            // Only true passes the filter, and distinctUntilChanged then lets just the first true
            // through, so repeated finish signals are ignored.
            isDeeplinkProcessingFinished.filter { it }.distinctUntilChanged().collectLatest {
                // Nothing pending from a deeplink
                if (dktRedirect == null &&
                    neptunRedirect == null &&
                    publicAdministrationRedirect == null &&
                    promotionCodeAction == null
                ) {
                    viewModelScope.launch {
                    }
                }
            }
        }

        viewModelScope.launch {
            // first() reads a single snapshot of the settings. Clearing isFirstLaunch right after
            // tracking means the Onboarding event is tracked at most once for as long as the
            // setting stays false.
            val isFirstLaunch = appSettingsRepository.observeAppSettings().first().isFirstLaunch
            if (isFirstLaunch) {
                analytics.track(arrayOf(AnalyticsEvent.Onboarding), true)
                appSettingsRepository.update { copy(isFirstLaunch = false) }
            }
        }
    }

    /** Whether a deeplink still waits for the login (a DKT, Neptun or public-administration redirect, a promotion code). */
    fun hasPending(): Boolean =
        dktRedirect != null || neptunRedirect != null || publicAdministrationRedirect != null || promotionCodeAction != null

    override fun getShouldShowSplash(): StateFlow<Boolean> {
        return shouldShowSplash
    }

    fun getActions(): ActionChannel<OnboardingAction> {
        return actions
    }

    override fun getOnboardingType(): StateFlow<OnboardingType> {
        return onboardingType
    }

    override fun hideSplash() {
        _shouldShowSplash.value = false
    }

    /**
     * Keeping the old B2C user runs the normal post-login routing. Any choice other than the two
     * listed throws.
     */
    override fun onReplacedProfileChoice(choice: Choice) {
        when (choice) {
            Choice.REPLACED_B2C_WITH_DKT_PROFILE -> {
                actions.send(OnboardingAction.DktProfileRedirect(dktRedirect = dktRedirect))
            }
            Choice.CONTINUE_WITH_OLD_B2C_USER -> {
                onLoginSuccess(markAsOnboardingFinished = false)
            }
            else -> throw IllegalArgumentException("Can't make ${choice.name} choice here!")
        }
    }

    fun getIsTermsAndConditionsAccepted(): StateFlow<Boolean> {
        return isTermsAndConditionsAccepted
    }

    /**
     * The order of the branches decides priority: DKT parent welcome, then a pending promotion
     * code, then the public-administration consent request, then finished onboarding, then plain
     * navigation. The OnboardingFinished branch leaves the splash flag as it is.
     */
    fun navigateForward() {
        viewModelScope.launch {
            analytics.send(EventKey(AnalyticsEvent.Onboarding::class, null))
            val user = userRepository.getCurrentUser()
            when {
                shouldShowDktParentWelcome(user = user) -> {
                    sendDktParentWelcomeAction()
                }
                promotionCodeAction?.code != null -> {
                    // Only the code is cleared; the action object stays non-null, so hasPending
                    // still reports true. A later call no longer takes this branch, because the
                    // code is now null.
                    promotionCodeAction = promotionCodeAction?.copy(code = null)
                    _shouldShowSplash.value = false
                    // The screen is chosen from the user's stored coupon. No coupon or any other
                    // coupon type falls back to plain navigation (the dashboard once onboarded).
                    val action = when (user.promotionCode?.coupon?.type) {
                        CouponType.PRO -> OnboardingAction.ProCoupon
                        CouponType.DISCOUNT -> OnboardingAction.DiscountCoupon
                        else -> if (user.isOnboardingFinished()) OnboardingAction.OnboardingFinished else OnboardingAction.Navigate
                    }
                    actions.send(action)
                }
                // The public administration's terms save no consent: its users are asked once, here.
                user.isPublicAdministrationMember &&
                    !userSettingsRepository.getBoolean(LessonIntroType.CONSENT_MODE_REQUEST_SHOWN, false).first() -> {
                    _shouldShowSplash.value = false
                    actions.send(OnboardingAction.ConsentRequest)
                }
                user.isOnboardingFinished() -> {
                    actions.send(OnboardingAction.OnboardingFinished)
                }
                else -> {
                    _shouldShowSplash.value = false
                    actions.send(OnboardingAction.Navigate)
                }
            }
        }
    }

    override fun getTermsAcceptedFlow(): Flow<Boolean> =
        isTermsAndConditionsAccepted

    override fun startLogin() {
        viewModelScope.launch {
            val user = userRepository.getCurrentUser()
            // A DKT sign-in meets a user signed in with another provider: that user is kept aside (row 99) for the
            // B2C → DKT switch, which ends in onReplacedProfileChoice.
            if (authenticationProvider == AuthenticationProvider.DKT && user.token.isNotEmpty() && !user.isDktMember) {
                userRepository.saveUser(user)
                return@launch actions.send(OnboardingAction.B2cToDktLogin(user.isPro))
            }
            // From Android 13 (TIRAMISU) the notification permission is requested first. Login
            // then continues in onPermissionStateChanged.
            if (osVersion >= Build.VERSION_CODES.TIRAMISU) {
                actions.send(OnboardingAction.NotificationPermission)
            } else {
                super.startLogin()
            }
        }
    }

    override fun onViewModelCleared() {
        // The Cleared event is sent before the base class's cleanup runs.
        analytics.send(EventKey(AnalyticsEvent.Cleared::class, null))
        super.onViewModelCleared()
    }

    override fun onPublicAdministrationClicked() {
        actions.send(
            OnboardingAction.TermsAndConditions(
                termsAndConditionsType = TermsAndConditionsType.PUBLIC_ADMINISTRATION,
            ),
        )
    }

    override fun getIsLoading(): StateFlow<Boolean> {
        return isLoading
    }

    override fun onDeeplinkActionReceived(action: DeeplinkAction.PromotionCode) {
        // Kept for the routing after the login; the promotion code action is sent before the splash is hidden.
        promotionCodeAction = action
        actions.send(OnboardingAction.DeeplinkAction(action))
        _shouldShowSplash.value = false
    }

    /**
     * Unlike handleDktRedirect, this entry point switches the provider to DKT and starts a fresh
     * login, which may end in the B2C-to-DKT switch in startLogin.
     */
    override fun onDktRedirectReceived(dktRedirectAction: DeeplinkAction.DktRedirect) {
        saveDktRedirect(dktRedirectAction)
        setAuthenticationProvider(AuthenticationProvider.DKT)
        startLogin()
    }

    override fun handleDktRedirect(dktRedirectAction: DeeplinkAction.DktRedirect) {
        saveDktRedirect(dktRedirectAction)
        onLoggedIn()
    }

    private fun sendDktParentWelcomeAction() {
        actions.send(OnboardingAction.DktParentWelcome)
        // The flag is raised after sending, so shouldShowDktParentWelcome is false on the next
        // navigateForward.
        isWelcomeDktParentMessageShown.value = true
    }

    private fun shouldShowDktParentWelcome(user: User): Boolean {
        return user.isDktParent && !user.isOnboardingFinished() && !isWelcomeDktParentMessageShown.value
    }

    /**
     * A DKT member whose redirect carries both a lessonId and a dktAssignmentId is taken straight
     * to that lesson. For other DKT members not yet onboarded, the splash is hidden but
     * navigateForward runs only when there is no redirect. Example: a redirect with lessonId 5 and
     * no assignment id falls through, and with onboarding unfinished nothing further is sent from
     * here. Every other user goes to navigateForward.
     */
    fun onLoggedIn() {
        viewModelScope.launch {
            val user = userRepository.getCurrentUser()
            if (user.isDktMember) {
                dktRedirect
                    ?.also { dktRedirect ->
                        val lessonId = dktRedirect.lessonId
                        val dktAssignmentId = dktRedirect.dktAssignmentId
                        if (lessonId != null && dktAssignmentId != null) {
                            openDktLesson(lessonId, dktAssignmentId, user.id)
                            return@launch
                        }
                    }
            }
            if (user.isDktMember && !user.isOnboardingFinished()) {
                _shouldShowSplash.value = false
                if (dktRedirect == null) {
                    navigateForward()
                }
            } else {
                navigateForward()
            }
        }
    }

    override fun getIsAnalyticalConsentAccepted(): Flow<Boolean> =
        isAnalyticalConsentAccepted

    private fun openDktLesson(lessonId: Long, dktAssignmentId: Long, userId: Long) {
        viewModelScope.launch {
            // The assignment's lesson as the backend has it: locked unless it is free or the user is pro.
            runCatching { lessonRepository.getAssignmentLesson(lessonId, systemLanguageCode.get()) }
                .onSuccess { lesson ->
                    _shouldShowSplash.value = false
                    // The assignment id is passed as a string. The lesson counts as locked only
                    // when its lock state is exactly LOCKED.
                    actions.send(OnboardingAction.OpenDktLesson(
                        LessonArguments(lesson.id, lesson.type, assignmentId = dktAssignmentId.toString()),
                        lesson.lockState == LockState.LOCKED,
                    ))
                }
                .onFailure { handleError(it) { openDktLesson(lessonId, dktAssignmentId, userId) } }
        }
    }

    override fun getActionsFlow(): ActionChannel<OnboardingAction> =
        actions

    /**
     * Any permission state, granted or not, continues into the base login.
     */
    override fun onPermissionStateChanged(permissionState: PermissionState) =
        super.startLogin()

    override fun markDeeplinkProcessingFinished() {
        // Only a true value is ever emitted. Only the first one reaches the collector in init.
        isDeeplinkProcessingFinished.tryEmit(true)
    }

    /**
     * Setting the provider and saving the redirect happen before either branch. Setting the
     * in-progress flag switches onboardingType to NEPTUN, unless a public-administration flow is
     * also in progress.
     */
    override fun onNeptunLoginDeeplink(neptunLogin: DeeplinkAction.NeptunLogin) {
        viewModelScope.launch {
            setAuthenticationProvider(AuthenticationProvider.NEPTUN)
            saveNeptunRedirect(neptunLogin)
            val code = neptunLogin.code()
            if (code == null) {
                isNeptunLoginFlowInProgress.value = true
                _shouldShowSplash.value = false
            } else {
                // With a code, the app language and the user's source language are both set from
                // it before the Neptun flow is shown.
                appLocaleController.setLanguageCode(code)
                val sourceLanguage = SourceLanguage(LanguageRes.fromCode(code))
                userRepository.setSourceLanguage(sourceLanguage)
                delay(50)
                isNeptunLoginFlowInProgress.value = true
                _shouldShowSplash.value = false
            }
        }
    }

    override fun setThirdPartyLoginType(thirdPartyLoginType: ThirdPartyLoginType) {
        this.thirdPartyLoginType.value = thirdPartyLoginType
    }

    override fun onAuthButtonClicked(model: AuthenticationProvider) {
        viewModelScope.launch {
            when (model) {
                // These four providers need accepted terms. If the terms are not accepted yet, the
                // B2C terms screen is shown instead of a login.
                AuthenticationProvider.TRIAL,
                AuthenticationProvider.GOOGLE,
                AuthenticationProvider.FACEBOOK,
                AuthenticationProvider.ORGANIZATION_CODE,
                -> {
                    setAuthenticationProvider(
                        authenticationProvider = model,
                    )
                    // first() on a StateFlow returns its current value at once. That value is
                    // false until a user with accepted terms has arrived.
                    val isAccepted = isTermsAndConditionsAccepted.first()
                    if (isAccepted) {
                        startLogin()
                    } else {
                        actions.send(
                            OnboardingAction.TermsAndConditions(
                                termsAndConditionsType = TermsAndConditionsType.B2C,
                            ),
                        )
                    }
                }
                AuthenticationProvider.DKT -> {
                    // A DKT button login clears any saved redirect, so onLoggedIn navigates
                    // normally instead of waiting for a lesson.
                    saveDktRedirect(null)
                    setAuthenticationProvider(AuthenticationProvider.DKT)
                    startLogin()
                }
                AuthenticationProvider.NEPTUN -> {
                    // Neptun skips the terms check that the button providers above go through.
                    setAuthenticationProvider(AuthenticationProvider.NEPTUN)
                    startLogin()
                }
                else -> {
                    // The exception is thrown inside the launched coroutine, not at the caller.
                    throw IllegalArgumentException(
                        "This authentication is not supported",
                    )
                }
            }
        }
    }

    /**
     * A cancelled login is handled as a login that ended without an error, followed by the usual
     * post-login routing for the current user.
     */
    override fun onLoginCancelled() {
        onLoginEnded(null)
        onLoginSuccess(markAsOnboardingFinished = false)
    }

    override fun isWelcomeThirdPartyLogin(): Boolean {
        return thirdPartyLoginType.value is ThirdPartyLoginType.Welcome
    }

    override fun onContinueClicked() {
        navigateForward()
    }

    override fun showLoading() {
        _isLoading.value = true
    }

    override fun observeLoading(): Flow<Boolean> = isLoading

    override fun setLoading(isLoading: Boolean) {
        _isLoading.value = isLoading
    }

    override fun onPublicAdministrationEmailSent(authToken: String, pollToken: String) =
        actions.send(OnboardingAction.PublicAdministrationEmailCheck(authToken, pollToken))

    override fun getIsMarketingConsentAccepted(): StateFlow<Boolean> =
        isMarketingConsentAccepted

    override fun onDktProfileChoice(choice: Choice) {
        when (choice) {
            Choice.CONTINUE_WITH_OLD_DKT_PROFILE -> {
                onLoggedIn()
            }
            Choice.CHANGE_DKT_PROFILE -> viewModelScope.launch {
                userRepository.markDktProfileChanged()
                actions.send(OnboardingAction.DktProfileRedirect(dktRedirect = dktRedirect))
            }
            else -> throw IllegalArgumentException("Can't make ${choice.name} choice here!")
        }
    }

    override fun onPublicAdministrationLogin(publicAdministrationLogin: DeeplinkAction.PublicAdministrationLogin) {
        // The locale is switched before the provider and the redirect are stored. The in-progress
        // flag then makes onboardingType PUBLIC_ADMINISTRATION, ahead of every other type.
        appLocaleController.set(AppLocale.PUBLIC_ADMINISTRATION)
        setAuthenticationProvider(AuthenticationProvider.PUBLIC_ADMINISTRATION)
        savePublicAdministrationRedirect(publicAdministrationLogin)
        isPublicAdministrationLoginFlowInProgress.value = true
        _shouldShowSplash.value = false
    }

    /**
     * Loading stays on only for an onboarded DKT member; for every other user it is switched off
     * before routing.
     */
    override fun onLoginSuccess(markAsOnboardingFinished: Boolean) {
        viewModelScope.launch {
            val user = userRepository.getCurrentUser()
            _isLoading.value = user.isDktMember && user.isOnboardingFinished()
            onLoggedIn()
        }
    }

    /**
     * Reads the eagerly started flags synchronously. Before any user arrives both read false, so
     * the code login starts, or the terms are shown, and the method returns true. Deeplink
     * processing is marked finished on both outcomes.
     */
    override fun isOrganizationCodeContinue(): Boolean {
        if (isOnboardingFinished.value.not()) {
            setAuthenticationProvider(AuthenticationProvider.ORGANIZATION_CODE)
            if (isTermsAndConditionsAccepted.value) {
                startLogin()
            } else {
                actions.send(
                    OnboardingAction.TermsAndConditions(
                        termsAndConditionsType = TermsAndConditionsType.B2C,
                    ),
                )
            }
        }
        markDeeplinkProcessingFinished()
        return isOnboardingFinished.value.not()
    }

    override fun onLoginEnded(throwable: Throwable?) {
        viewModelScope.launch {
            val user = userRepository.getCurrentUser()
            // This reduces to: not onboarded, or the login failed. Example: an onboarded user with
            // a null throwable keeps the splash, while the same user with an error has it hidden.
            val shouldHideSplash = !user.isOnboardingFinished() ||
                (user.isOnboardingFinished() && throwable != null)
            if (shouldHideSplash) {
                _shouldShowSplash.value = false
            }
        }
        // Runs at once, before the launched coroutine has read the user.
        _isLoading.value = false
    }
}
