/*
 * Holds the third-party login type, builds the auth button list from it, and turns button clicks
 * or dismissal into StreakActions for the fragment's handler. The type starts as Welcome and is
 * replaced through setThirdPartyLoginType, and every new type rebuilds the buttons with the
 * current language code. Facebook and Google clicks also log a login event, and a DKT click logs
 * its own event.
 */
package com.belriria.student.feature.onboarding.third_party_login

import action.ActionChannel
import action.ActionChannels
import analytics.Analytics
import analytics.AnalyticsEvent
import androidx.lifecycle.viewModelScope
import auth.state.AuthButtonType
import authbuttons.AuthButtonFactory
import crash.CrashReporter
import javax.inject.Provider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import auth.model.AuthButton
import thirdpartylogin.ThirdPartyLoginViewModel
import user.repository.UserRepository
import base.BaseViewModel

class ThirdPartyLoginViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val analytics: Analytics,
    private val currentLanguageCode: Provider<String>
) :
    BaseViewModel(crashlytics, userRepository), ThirdPartyLoginViewModel {

    override val actions: ActionChannel<StreakAction>  = ActionChannels.create(this)

    private val _thirdPartyLoginType = MutableStateFlow<ThirdPartyLoginType>(ThirdPartyLoginType.Welcome)
    override val thirdPartyLoginType: StateFlow<ThirdPartyLoginType> = _thirdPartyLoginType.asStateFlow()

    /**
     * Built eagerly in viewModelScope. The initial value comes from the factory without an
     * isWelcome argument, and then the Welcome start value is mapped with isWelcome = true. For
     * example, setting a non-Welcome type emits a list built with isWelcome = false, while setting
     * the same type again emits nothing, since a StateFlow skips equal values.
     */
    override val authButtons: StateFlow<List<AuthButton>> = thirdPartyLoginType
        .map {
            AuthButtonFactory.createAuthButtons(
                languageCode = currentLanguageCode.get(),
                isWelcome = it is ThirdPartyLoginType.Welcome
            )
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = AuthButtonFactory.createAuthButtons(
                languageCode = currentLanguageCode.get()
            )
        )

    override fun onDismiss() {
        actions.send(StreakAction.Dismiss)
    }

    override fun setThirdPartyLoginType(thirdPartyLoginType: ThirdPartyLoginType) {
        _thirdPartyLoginType.value = thirdPartyLoginType
    }

    override fun onAuthButtonClicked(item: AuthButton) {
        when (item.type) {
            AuthButtonType.FACEBOOK -> {
                val method = AnalyticsEvent.Login.Method.FACEBOOK
                // Tracking runs in its own coroutine, so the action is sent without waiting for
                // it.
                viewModelScope.launch { analytics.track(AnalyticsEvent.Login(method)) }
                actions.send(StreakAction.Facebook)
            }
            AuthButtonType.GOOGLE -> {
                val method = AnalyticsEvent.Login.Method.GOOGLE
                viewModelScope.launch { analytics.track(AnalyticsEvent.Login(method)) }
                actions.send(StreakAction.Google)
            }
            AuthButtonType.DKT -> {
                analytics.track(AnalyticsEvent.DktButtonClicked)
                actions.send(StreakAction.Dkt)
            }
            AuthButtonType.ORGANIZATION -> {
                actions.send(StreakAction.OrganizationCode)
            }
            else -> Unit
        }
    }


}
