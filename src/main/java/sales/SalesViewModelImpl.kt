/*
 * Runs a sales screen. A SalesMode passed to setMode decides whether sales info is fetched by
 * position or taken as already loaded. The result is published through salesInfo and reported once
 * per load as a SalesShown analytics event. Button handlers turn UI events into SalesAction values
 * on the action channel. The restore flow toggles isLoading around a billing repository stream and
 * reports error code 625 as an info message. The become-pro handler waits for loaded sales info
 * before choosing between trial and subscription.
 */
package sales

import androidx.lifecycle.viewModelScope
import app.billing.BillingRepository
import base.BaseViewModel
import action.ActionChannels
import com.belriria.student.feature.billing.info.InfoType
import com.belriria.student.model.billing.sales.SalesInfo
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import com.belriria.student.model.user.isKidsUser
import com.belriria.student.network.error.BelririaApiError
import crash.CrashReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import notification.NotificationRepository
import subscription.SubscriptionRepository
import analytics.Analytics
import analytics.AnalyticsEvent
import user.repository.UserRepository

class SalesViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val productRepository: BillingRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val notificationRepository: NotificationRepository,
    private val coroutineScope: CoroutineScope,
    private val termsAndConditionsUrl: String,
    private val privacyPolicyUrl: String,
    private val analytics: Analytics
) : BaseViewModel(crashlytics, userRepository), SalesViewModel {

    override val actions = ActionChannels.create<SalesAction>(this)

    /**
     * Reads false until the user repository emits, so the restore button starts out unavailable.
     */
    override val isRestorePurchaseAvailable = userRepository.observeRestorePurchaseAvailable()
        .stateIn(viewModelScope, sharingStarted, false)

    private val _isLoading = MutableStateFlow(false)
    override val isLoading = _isLoading.asStateFlow()

    private val _salesInfo = MutableStateFlow<SalesInfo?>(null)
    override val salesInfo = _salesInfo.asStateFlow()

    /**
     * Starts as null, and filterNotNull drops it, so nothing loads and no analytics event is sent
     * until setMode is called; despite the name, firstMode emits every later non-null mode too.
     */
    private val mode = MutableStateFlow<SalesMode?>(null)
    private val firstMode = mode.filterNotNull()

    /**
     * A missing user counts as not a kids user.
     */
    override val isKidsCourse = userRepository.observeUser(100L)
        .map { it?.isKidsUser() ?: false }
        .stateIn(viewModelScope, sharingStarted, false)

    init {
        viewModelScope.launch {
            firstMode
                .collectLatest {
                    when (it) {
                        is SalesMode.FetchByPosition -> {
                            // The fetch runs in its own viewModelScope coroutine rather than
                            // inside the collectLatest block, so a later mode does not cancel it,
                            // and it can still write _salesInfo after that mode has been applied.
                            viewModelScope.launch {
                                val info = subscriptionRepository.getSalesInfo(it.position)
                                _salesInfo.value = info
                                sendAnalyticsEvent(info)
                            }
                        }

                        is SalesMode.Preloaded -> {
                            _salesInfo.value = it.salesInfo
                            sendAnalyticsEvent(it.salesInfo)
                            // Marking the notification as opened uses the injected coroutineScope
                            // rather than viewModelScope, so it is not cancelled when the view
                            // model is cleared.
                            it.salesInfo.notificationId?.let { id ->
                                launchNotificationSales(id)
                            }
                        }
                    }
                }
        }
    }

    private fun launchNotificationSales(id: Long) {
        coroutineScope.launch {
            notificationRepository.markNotificationOpened(id)
        }
    }

    private suspend fun sendAnalyticsEvent(salesInfo: SalesInfo?) {
        // Null info maps to NOT_LOADED, and any position not listed, such as SHOP, is reported as
        // SHOP; for example, NO_MORE_TIME is reported as TIMER_EXPIRED.
        val source = salesInfo?.let {
            when (it.salesPosition) {
                SalesPosition.ONBOARDING -> AnalyticsEvent.SalesShown.Source.ONBOARDING
                SalesPosition.ESP_ONBOARDING -> AnalyticsEvent.SalesShown.Source.ESP_ONBOARDING
                SalesPosition.WEEKEND -> AnalyticsEvent.SalesShown.Source.WEEKEND
                SalesPosition.LOCKED_CONTENT -> AnalyticsEvent.SalesShown.Source.LOCKED
                SalesPosition.NO_MORE_TIME -> AnalyticsEvent.SalesShown.Source.TIMER_EXPIRED
                SalesPosition.LEVEL_UP -> AnalyticsEvent.SalesShown.Source.LEVEL_UP
                else -> AnalyticsEvent.SalesShown.Source.SHOP
            }
        } ?: AnalyticsEvent.SalesShown.Source.NOT_LOADED
        // The trial flag comes from the sales info when present; otherwise it falls back to the
        // current user, which suspends.
        val hasTrialPeriod = salesInfo?.userHasTrial ?: userRepository.getCurrentUser().hasTrialPeriod
        analytics.track(AnalyticsEvent.SalesShown(source, hasTrialPeriod))
    }

    override fun setMode(mode: SalesMode) {
        // MutableStateFlow ignores a value equal to the current one, so setting an equal mode
        // again does not trigger another load or analytics event.
        this.mode.value = mode
    }

    override fun onTermsAndConditionsClicked() {
        actions.send(SalesAction.OpenUrl(termsAndConditionsUrl))
    }

    override fun onPrivacyPolicyClicked() {
        actions.send(SalesAction.OpenUrl(privacyPolicyUrl))
    }

    override fun onCloseClicked() {
        analytics.track(
            AnalyticsEvent.SalesScreen(
                action = AnalyticsEvent.SalesScreen.Action.SALES_SCREEN_CLOSE
            )
        )
        actions.send(SalesAction.Dismiss)
    }

    override fun onRestorePurchaseButtonClicked() {
        // isLoading is set when collection starts and cleared in onCompletion, so it is reset
        // after success and after errors alike.
        viewModelScope.launch {
            productRepository.restorePurchases()
                .onStart { _isLoading.value = true }
                .handleErrors {
                    // Returns false when the error has already been handled here
                    onError { cause ->
                        if (cause is BelririaApiError && cause.code == 625) {
                            actions.send(SalesAction.Info(InfoType.RestorePurchaseError(cause.message)))
                            false
                        } else {
                            true
                        }
                    }
                    // A retry calls this method again, which launches a fresh coroutine and a new
                    // restore stream.
                    onRetry { onRestorePurchaseButtonClicked() }
                }
                .onCompletion { _isLoading.value = false }
                .onEach { result -> result.user?.let { userRepository.saveUserSession(it) } }
                .mapLatest { result -> SalesAction.Info(InfoType.RestorePurchaseSuccess(result.purchases)) }
                .collect { actions.send(it) }
        }
    }

    override fun onBecomeProButtonClicked() {
        viewModelScope.launch {
            analytics.track(
                AnalyticsEvent.SalesScreen(
                    action = AnalyticsEvent.SalesScreen.Action.SALES_SCREEN_CTA
                )
            )
            // Uses whatever info is loaded right now and falls back to SHOP, so this line does not
            // wait.
            val position = salesInfo.first()?.salesPosition ?: SalesPosition.SHOP
            // Kids users are routed to the kids course right away, without waiting for sales info
            // to load.
            if (userRepository.getCurrentUser().isKidsUser()) {
                actions.send(SalesAction.KidsCourse(position))
            } else {
                // Waits until the sales info has been loaded
                actions.send(if (salesInfo.filterNotNull().first().userHasTrial) SalesAction.StartTrial(position) else SalesAction.Subscribe(position))
            }
        }
    }
}
