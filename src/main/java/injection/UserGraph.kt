package injection

import analytics.Analytics
import analytics.LogAnalytics
import com.belriria.student.network.ApiClient
import eventbus.AppEventBus
import eventbus.EventBus
import resources.AndroidResourceProvider
import resources.ResourceProvider
import settings.AppSettingsRepository
import settings.AppSettingsRepositoryImpl

/** The user area's services: settings, the API client with the session's token, the session store. */
class UserGraph(private val component: ApplicationComponent) {

    val appSettingsRepository: AppSettingsRepository by lazy { AppSettingsRepositoryImpl(component.preferences) }

    /** The backend client; every call carries the signed-in user's access token. */
    val apiClient: ApiClient by lazy { ApiClient(component.baseUrl, { appSettingsRepository.getAccessToken() }) }

    val eventBus: EventBus by lazy { AppEventBus() }

    val analytics: Analytics by lazy { LogAnalytics() }

    val resourceProvider: ResourceProvider by lazy { AndroidResourceProvider(component.application) }
}
