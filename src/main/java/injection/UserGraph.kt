/*
 * Holds the user area's services as lazy properties, so each is built on first read and then
 * reused for the life of the graph. Reading userRepository pulls in a chain: the DAO, the API (and
 * through it the API client), settings, push, locale, streak and event-bus services, plus the
 * billing graph's repository. Reading authenticator additionally starts the Facebook SDK. Most
 * preference-backed services share component.preferences, while user settings use a file of their
 * own.
 */
package injection

import analytics.Analytics
import analytics.LogAnalytics
import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import api.UserApi
import auth.Authenticator
import auth.AuthenticatorImpl
import auth.DeviceRegistrar
import auth.DktIdentityProvider
import auth.DktIdentityProviderImpl
import auth.GoogleLoginService
import auth.LocalGoogleLoginService
import com.belriria.student.R
import com.belriria.student.network.ApiClient
import com.facebook.FacebookSdk
import dao.UserDao
import eventbus.AppEventBus
import eventbus.EventBus
import java.util.Locale
import javax.inject.Provider
import locale.AppLocaleController
import push.LocalPushTokenProvider
import push.PushTokenProvider
import resources.AndroidResourceProvider
import resources.ResourceProvider
import settings.AppSettingsRepository
import settings.AppSettingsRepositoryImpl
import streak.StreakPrefs
import user.repository.UserRepository
import user.repository.UserRepositoryImpl
import usersettings.UserSettingsRepository
import usersettings.UserSettingsRepositoryImpl

/** The user area's services: settings, the API client with the session's token, the session store, sign-in. */
class UserGraph(private val component: ApplicationComponent) {

    private val application get() = component.application

    val appSettingsRepository: AppSettingsRepository by lazy { AppSettingsRepositoryImpl(component.preferences) }

    /** The backend client; every call carries the signed-in user's access token (row 100's, else the saved one). */
    val apiClient: ApiClient by lazy {
        // A token lambda is passed instead of a token, so the DAO row and saved settings are read
        // again each time the client asks. Empty values count as absent at both steps. An empty
        // row token falls through to the saved token, and if that is also empty or missing, the
        // lambda returns null.
        ApiClient(component.baseUrl, {
            (userDao.findById(UserRepository.CURRENT_USER_ID)?.token?.takeIf { it.isNotEmpty() } ?: appSettingsRepository.getAccessToken())
                ?.takeIf { it.isNotEmpty() }
        })
    }

    val eventBus: EventBus by lazy { AppEventBus() }

    val analytics: Analytics by lazy { LogAnalytics() }

    val resourceProvider: ResourceProvider by lazy { AndroidResourceProvider(application) }

    val userApi: UserApi by lazy { UserApi(apiClient) }

    val userDao: UserDao by lazy { UserDao(application) }

    val userSettingsRepository: UserSettingsRepository by lazy {
        // Mode 0 is Context.MODE_PRIVATE. These settings live in the preferences file named by
        // USER_SETTINGS, not in component.preferences.
        UserSettingsRepositoryImpl(application.getSharedPreferences(USER_SETTINGS, 0), userApi)
    }

    val pushTokenProvider: PushTokenProvider by lazy { LocalPushTokenProvider(component.preferences) }

    val appLocaleController: AppLocaleController by lazy { AppLocaleController(component.preferences) }

    val streakPrefs: StreakPrefs by lazy { StreakPrefs(component.preferences) }

    val userRepository: UserRepository by lazy {
        UserRepositoryImpl(
            userDao,
            userApi,
            userSettingsRepository,
            appSettingsRepository,
            pushTokenProvider,
            appLocaleController,
            component.billing.billingRepository,
            analytics,
            streakPrefs,
            eventBus,
        )
    }

    /** The language the app speaks: the one it set, else the device's. */
    val currentLanguageCode: Provider<String> = Provider { appLocaleController.languageCode ?: Locale.getDefault().language }

    val dktIdentityProvider: DktIdentityProvider by lazy { DktIdentityProviderImpl(component.preferences) }

    val googleLoginService: GoogleLoginService by lazy { LocalGoogleLoginService() }

    val authenticator: Authenticator by lazy {
        // This runs before AuthenticatorImpl is built, and because the property is lazy it runs
        // once per graph. The device ID and model are also captured at that moment, with an empty
        // string used when Build.MODEL is null.
        startFacebookSdk()
        AuthenticatorImpl(userRepository, dktIdentityProvider, currentLanguageCode, androidId(), Build.MODEL ?: "", googleLoginService)
    }

    val deviceRegistrar: DeviceRegistrar by lazy { DeviceRegistrar(userRepository) }

    /**
     * Reading ANDROID_ID trips the HardwareIds lint check, hence the suppression. A null result
     * becomes the fixed text unknown-device.
     */
    @SuppressLint("HardwareIds")
    private fun androidId(): String =
        Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown-device"

    /** The Facebook SDK, served as it is, starts with this build's stand-in app and sends no events. */
    @Suppress("DEPRECATION")
    private fun startFacebookSdk() {
        // Returns early once the SDK is initialized, so a later call changes no settings.
        if (FacebookSdk.isInitialized()) return
        // The app ID and client token are set from resources before sdkInitialize. The three flags
        // below turn off auto-init, automatic event logging and advertiser ID collection before
        // the SDK starts.
        FacebookSdk.setApplicationId(application.getString(R.string.facebook_app_id))
        FacebookSdk.setClientToken(application.getString(R.string.facebook_client_token))
        FacebookSdk.setAutoInitEnabled(false)
        FacebookSdk.setAutoLogAppEventsEnabled(false)
        FacebookSdk.setAdvertiserIDCollectionEnabled(false)
        FacebookSdk.sdkInitialize(application)
    }

    private companion object {
        const val USER_SETTINGS = "belriria_user_settings"
    }
}
