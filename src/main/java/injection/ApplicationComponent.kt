package injection

import com.belriria.student.architecture.BelririaApplication
import modules.AppModule
import modules.DataModule
import modules.NetworkModule
import modules.StorageModule

/**
 * The hand-written object graph: the modules create the app's services once, for the process,
 * and the component hands them to the screens.
 */
class ApplicationComponent(
    val appModule: AppModule,
    val dataModule: DataModule,
    val networkModule: NetworkModule,
    val storageModule: StorageModule,
    val application: BelririaApplication,
) {
    val preferences by lazy { storageModule.preferences(application) }

    val baseUrl: String by lazy { networkModule.baseUrl(application, preferences) }
}
