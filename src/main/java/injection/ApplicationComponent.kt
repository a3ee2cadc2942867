package injection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.belriria.student.architecture.BelririaApplication
import crash.CrashReporter
import modules.AppModule
import modules.DataModule
import modules.NetworkModule
import modules.StorageModule

/**
 * The hand-written object graph: the modules create the app's services once, for the process, and the
 * component hands them to the screens. [inject] fills a screen's view model and services; each area's
 * injector (an *Injector.kt file in this package) fills the screens of that area.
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

    val crashReporter: CrashReporter by lazy { appModule.crashReporter() }

    val learn by lazy { LearnGraph(this) }
    val user by lazy { UserGraph(this) }

    val billing by lazy { BillingGraph(this) }
    val exercise by lazy { ExerciseGraph(this) }

    val profile by lazy { ProfileGraph(this) }

    val lesson by lazy { LessonGraph(this) }

    val practice by lazy { PracticeGraph(this) }

    private val injectors: List<(Any) -> Boolean> = listOf(
        userInjector(this),
        profileInjector(),
        shopClassInjector(),
        lessonInjector(),
        practiceInjector(),
        exerciseInjector(),
        chatbotInjector(),
        dashboardInjector(),
    )

    /** Fills [target]'s @Inject fields; true when an area's injector knew it. */
    fun inject(target: Any): Boolean = injectors.any { it(target) }

    /** The view model of [owner], created by [create] the first time. */
    inline fun <reified VM : ViewModel> viewModel(owner: ViewModelStoreOwner, crossinline create: () -> VM): VM =
        ViewModelProvider(owner, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = create() as T
        })[VM::class.java]
}
