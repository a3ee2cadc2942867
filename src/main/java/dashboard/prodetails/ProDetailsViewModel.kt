/*
 * Drives the subscription details screen by mirroring the observed user into a state flow and
 * sending UI actions through `actions`. The first non-null user also starts a single backend fetch
 * of that user. A manage click shows an info message for cross-platform subscriptions and
 * otherwise opens the store for the product's `storeId`. A restore click runs the repository flow,
 * toggling `isLoading` around it, saving any returned user session and sending a success message.
 */
package dashboard.prodetails

import crash.CrashReporter
import action.ActionChannels
import base.BaseViewModel
import app.billing.BillingRepository
import androidx.lifecycle.viewModelScope
import com.belriria.student.feature.billing.info.InfoType
import com.belriria.student.model.user.SubscriptionProvider
import com.belriria.student.model.user.User
import com.belriria.student.network.error.BelririaApiError
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import user.repository.UserRepository

class ProDetailsViewModel(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val productRepository: BillingRepository,
) : BaseViewModel(
    crashlytics = crashlytics,
    userRepository = userRepository,
), ProDetailsContract {

    /**
     * Set to true when a restore flow starts and back to false when it completes.
     */
    private val _isLoading = MutableStateFlow(false)

    override val actions = ActionChannels.create<ProDetailsAction>(this)

    override val isRestorePurchaseAvailable = userRepository.observeRestorePurchaseAvailable()
        .stateIn(viewModelScope, sharingStarted, false)

    override val isLoading = _isLoading.asStateFlow()

    /**
     * Stays null until the first non-null user arrives, so readers use `filterNotNull().first()`
     * to suspend until then.
     */
    private val _user = MutableStateFlow<User?>(null)
    override val user = _user.asStateFlow()

    init {
        viewModelScope.launch {
            userRepository.observeUser(100L)
                .filterNotNull()
                .collectLatest { newUser ->
                    _user.value = newUser

                    // This is launched in `viewModelScope` rather than as a child of the
                    // `collectLatest` block, so a newer user emission, such as the one the fetch
                    // itself stores, does not cancel the sync.
                    viewModelScope.launch {
                        syncUser()
                    }
                }
        }
    }

    override fun onManagePurchaseButtonClicked() {
        viewModelScope.launch {
            // Suspends until a user has been observed.
            val subscriptionPayment = user.filterNotNull().first().subscriptionState.payment

            // A provider other than WEB or IOS throws inside this coroutine, and no action is
            // sent.
            if (subscriptionPayment.isCrossPlatformSubscription) {
                val info = when (subscriptionPayment.subscriptionProvider) {
                    SubscriptionProvider.WEB -> InfoType.CrossPlatformSubscriptionWeb
                    SubscriptionProvider.IOS -> InfoType.CrossPlatformSubscriptioniOS
                    else -> throw IllegalArgumentException("Invalid subscription provider ${subscriptionPayment.subscriptionProvider}!")
                }
                actions.send(ProDetailsAction.ShowInfo(info))
                return@launch
            }

            // If the product or its `storeId` is null, nothing is sent.
            subscriptionPayment.product?.let {
                it.storeId?.let {
                    actions.send(ProDetailsAction.OpenStore(it))
                }
            }
        }
    }

    override fun onCloseClicked() {
        actions.send(ProDetailsAction.Close)
    }

    override fun onRestorePurchaseButtonClicked() {
        viewModelScope.launch {
            productRepository.restorePurchases()
                .onStart {
                    _isLoading.value = true
                }
                .handleErrors {
                    onError {
                        // Error code 625 is shown as an info message and the lambda returns false,
                        // while any other error returns true.
                        if (it is BelririaApiError && it.code == 625) {
                            actions.send(ProDetailsAction.ShowInfo(InfoType.RestorePurchaseError(it.message)))
                            false
                        } else true
                    }
                    onRetry {
                        // Retrying calls the whole handler again, so it starts a new coroutine and
                        // a fresh restore flow.
                        onRestorePurchaseButtonClicked()
                    }
                }
                .onCompletion {
                    // `onCompletion` runs on success, failure or cancellation, so the loading flag
                    // is always cleared.
                    _isLoading.value = false
                }
                .onEach {
                    it.user?.let { userRepository.saveUserSession(it) }
                }
                .mapLatest { ProDetailsAction.ShowInfo(InfoType.RestorePurchaseSuccess(it.purchases)) }
                .collect { actions.send(it) }
        }
    }

    override fun onBackClicked() {
        actions.send(ProDetailsAction.Back)
    }

    /**
     * Set before the fetch suspends, so later calls return early and the fetch runs once per
     * ViewModel instance.
     */
    private var isUserSynced = false

    /** Fetches the user (and so the subscription) from the backend, once a screen: the fetch stores a user again. */
    private suspend fun syncUser() {
        if (isUserSynced) return
        isUserSynced = true
        // The empty collect only drives the flow, and the fetched user reaches `_user` through
        // `observeUser`.
        userRepository.fetchCurrentUser().handleErrors().collect {}
    }
}
