package injection

import android.content.Context
import android.media.AudioManager
import androidx.lifecycle.ViewModelStoreOwner
import app.dashboard.lessonsummary.LessonResultSummaryViewModel
import availability.WidgetPinAvailabilityChecker
import eventbus.AppEventBus
import lessonresult.streak.LessonResultStreakViewModelImpl
import app.lesson.coroutines.LessonSharedViewModel
import app.lesson.coroutines.LessonSharedViewModelImpl
import app.chatbot.callbacks.ChatbotViewModelProviderFactory
import app.chatbot.callbacks.SingletonProvider
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotViewModel
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotViewModelImpl
import com.belriria.student.feature.debug.lessons.DebugLessonsViewModelImpl
import di.UserInputViewModelProvider
import drariria.DrariRiaViewModel
import drariria.DrariRiaViewModelImpl
import conversationspeed.ConversationSpeedViewModelImpl
import conversationguide.ConversationGuideViewModelImpl
import javax.inject.Provider
import lesson.LessonTimer
import messaging.ChatbotApi
import messaging.ChatbotMessageSender
import model.Flavor
import permission.MicrophonePermissionRequester
import renvario.RenvaRioViewModelImpl
import settings.AppSettingsRepositoryFactory
import translation.TranslationServiceFactory
import tts.TextToSpeechAdapterFactory
import tts.TextToSpeechSpeedFactory
import usersettings.UserSettingsRepositoryFactory
import vibration.DeviceVibrator
import vibration.Vibrator
import volume.VolumeSource
import volume.VolumeState

/** The lesson area's services: the chatbot lesson's view model and what it talks to. */
class LessonGraph(private val component: ApplicationComponent) {
    private val application get() = component.application

    val chatbotApi: ChatbotApi by lazy { ChatbotApi(component.user.apiClient) }

    val vibrator: Vibrator by lazy { DeviceVibrator(application) }

    /** The sound of a reached goal, from the app's raw resources. */
    val reachedGoalAudioUri: String
        get() = "android.resource://${application.packageName}/${R.raw.reached_goal}"

    /** Builds a new chatbot view model on each get(), each with its own sender, timer and speech. */
    val chatbotViewModelFactory: ChatbotViewModelProviderFactory by lazy {
        ChatbotViewModelProviderFactory(
            Provider { component.crashReporter },
            Provider { component.user.userRepository },
            Provider { ChatbotMessageSender.Factory(chatbotApi) },
            SingletonProvider.InstanceHolder.instance,
            UserInputViewModelProvider { component.exercise.userInputViewModel() },
            Provider { MicrophonePermissionRequester(application) },
            Provider { component.learn.dateTimeProvider },
            Provider { component.exercise.audioPlayer() },
            TextToSpeechAdapterFactory(application),
            Provider { reachedGoalAudioUri },
            Provider { TextToSpeechSpeedFactory() },
            TranslationServiceFactory(component.user.apiClient),
            UserSettingsRepositoryFactory { component.user.userSettingsRepository },
            AppSettingsRepositoryFactory { component.user.appSettingsRepository },
            Provider { LessonTimer(component.learn.dateTimeProvider) },
            Provider { component.user.resourceProvider },
            Provider { vibrator },
        )
    }

    /** The build's backend flavour: the store build (the debug picker lists no debug lessons there). */
    val flavor: Flavor = Flavor.PRODUCTION

    fun createDebugLessonsViewModel(flavor: Flavor = this.flavor): DebugLessonsViewModelImpl =
        DebugLessonsViewModelImpl(component.crashReporter, component.user.userRepository, flavor)

    fun createLessonResultSummaryViewModel(): LessonResultSummaryViewModel = LessonResultSummaryViewModel(
        component.crashReporter,
        component.user.userRepository,
        component.learn.lessonRepository,
        component.user.analytics,
        vibrator,
        RenvaRioViewModelImpl(component.crashReporter, component.user.userRepository),
    )

    fun createLessonSharedViewModel(): LessonSharedViewModelImpl = LessonSharedViewModelImpl(
        component.crashReporter,
        component.user.userRepository,
        component.learn.lessonRepository,
        component.learn.learningTimer,
        component.user.analytics,
        component.exercise.audioPlayer(),
        component.user.userSettingsRepository,
        component.learn.dateTimeProvider,
        VolumeState(audioManager),
        VolumeSource(audioManager),
        component.user.streakPrefs,
    )

    fun createLessonResultStreakViewModel(): LessonResultStreakViewModelImpl = LessonResultStreakViewModelImpl(
        component.crashReporter,
        component.user.userRepository,
        component.user.userSettingsRepository,
        vibrator,
        component.user.eventBus as AppEventBus,
        WidgetPinAvailabilityChecker(application),
    )

    private val audioManager get() = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** The lesson player's view model of [owner] (the lesson activity; its fragments share it). */
    fun lessonSharedViewModel(owner: ViewModelStoreOwner): LessonSharedViewModel =
        component.viewModel(owner) { createLessonSharedViewModel() }

    fun createDrariRiaViewModel(): DrariRiaViewModelImpl = DrariRiaViewModelImpl(
        component.crashReporter,
        component.user.userRepository,
        component.user.appSettingsRepository,
        component.user.userSettingsRepository,
        component.learn.learningTimer,
        component.user.analytics,
    )

    fun createConversationGuideViewModel(): ConversationGuideViewModelImpl =
        ConversationGuideViewModelImpl(component.crashReporter, component.user.userRepository, chatbotApi)

    fun createConversationSpeedViewModel(): ConversationSpeedViewModelImpl = ConversationSpeedViewModelImpl(
        component.crashReporter,
        component.user.userRepository,
        component.user.appSettingsRepository,
    )

    /** The lesson menu's view model of [owner] (the lesson player, whose sheets share it). */
    fun drariRiaViewModel(owner: ViewModelStoreOwner): DrariRiaViewModel = component.viewModel(owner) { createDrariRiaViewModel() }

    /** The chatbot view model of [owner] (a chat screen), created the first time. */
    fun chatbotViewModel(owner: ViewModelStoreOwner): ChatbotViewModel =
        component.viewModel(owner) { chatbotViewModelFactory.get() as ChatbotViewModelImpl }
}
