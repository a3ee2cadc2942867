/*
 * Builds the lesson menu for a lesson screen and turns menu taps and switch changes into actions
 * and settings writes. The current lesson sits in a state flow that starts at null, and
 * ChatbotFlow derives the lesson's chatbot from it. That lesson and chatbot are combined with
 * three setting flows into the filtered list exposed as menuItems. Taps on non-switch items become
 * DrariRiaAction messages on the action channel, plus a navigation event for lesson details, while
 * switch toggles are written to the settings repositories. Nothing is emitted by menuItems until
 * setLesson has supplied a lesson, and timer updates are delegated to learningTimer.
 */
package drariria

import settings.AppSettingsRepository
import crash.CrashReporter
import usersettings.LessonIntroType
import usersettings.UserSettingsRepository
import settingsupdate.updateSetting
import action.ActionChannels
import base.BaseViewModel
import base.NavigationEvent
import app.stream.StreamSource
import lessoncontent.LessonWithContent
import com.belriria.student.feature.dashboard.learning.chatbot.AiChatbot
import com.belriria.student.feature.dashboard.learning.chatbot.Chatbot
import com.belriria.student.feature.dashboard.learning.chatbot.StandardChatbot
import com.belriria.student.model.core.LessonType
import com.belriria.student.model.learning.lesson.Lesson
import analytics.Analytics
import analytics.AnalyticsEvent
import analytics.AnalyticsKey
import settings.SettingsItemType
import settings.SettingsListItem
import settings.SettingsScreen
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import user.repository.UserRepository
import androidx.lifecycle.viewModelScope

class DrariRiaViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val appSettingsRepository: AppSettingsRepository,
    private val userSettingsRepository: UserSettingsRepository,
    private val learningTimer: StreamSource,
    private val analytics: Analytics,
) : BaseViewModel(crashlytics, userRepository),
    DrariRiaViewModel, StreamSource by learningTimer {

    override val actions = ActionChannels.create<DrariRiaAction>(this)

    private val isSilentModeEnabled: StateFlow<Boolean> =
        appSettingsRepository.getSilentModeEnabled()
        .stateIn(viewModelScope, sharingStarted(), initialValue = false)

    /**
     * Shared eagerly and defaulting to true, so the slow-audio state is collected from
     * construction rather than waiting for a subscriber.
     */
    private val isSlowAudioPlaybackEnabled: StateFlow<Boolean> =
        userSettingsRepository.getBoolean(LessonIntroType.SLOW_AUDIO_PLAYBACK, true)
            .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    private val isAutomaticChatbotHelpEnabled: StateFlow<Boolean> =
        appSettingsRepository.getAutomaticChatbotHelpEnabled()
            .stateIn(viewModelScope, sharingStarted(), initialValue = false)

    /**
     * Null until setLesson is called; every flow below filters out null, so the menu stays empty
     * until then.
     */
    private val lesson = MutableStateFlow<Lesson?>(null)

    /**
     * Starts as null and also holds null whenever the current lesson is not a LessonWithContent,
     * which is what the menu filter treats as having no chatbot.
     */
    private val chatbot = ChatbotFlow(lesson.filterNotNull())
        .stateIn(viewModelScope, sharingStarted(), null)

    /**
     * Each change in any of the five flows rebuilds the list in a fixed order and then drops items
     * that do not apply. For example, a lesson with content and a StandardChatbot that has a
     * vocabularyLessonId keeps everything except SlowAudio and AiChatbotSettings. A lesson without
     * a chatbot keeps SilentMode, SlowAudio, LessonDetails and, if it has content, LessonContent.
     */
    override val menuItems = combine(
        isSilentModeEnabled,
        isSlowAudioPlaybackEnabled,
        isAutomaticChatbotHelpEnabled,
        lesson.filterNotNull(),
        chatbot
    ) { isSilentModeEnabled, isSlowAudioPlaybackEnabled, isAutomaticChatbotHelpEnabled, lesson, chatbot ->
        listOf(
            SettingsListItem.LessonContent,
            SettingsListItem.VocabularyPractice,
            SettingsListItem.Chatbot,
            SettingsListItem.AutomaticHelp(isAutomaticChatbotHelpEnabled),
            SettingsListItem.SilentMode(isSilentModeEnabled),
            SettingsListItem.SlowAudio(isSlowAudioPlaybackEnabled, screen = SettingsScreen.LESSON_MENU),
            SettingsListItem.StandardChatbotChat,
            SettingsListItem.StandardChatbotSettings,
            SettingsListItem.AiChatbotSettings,
            SettingsListItem.LessonDetails,
        ).filter { item ->
            when (item) {
                is SettingsListItem.Chatbot -> chatbot != null
                is SettingsListItem.AutomaticHelp -> chatbot != null
                is SettingsListItem.SlowAudio -> chatbot == null
                is SettingsListItem.LessonContent -> lesson is LessonWithContent && lesson.lessonContent != null
                is SettingsListItem.StandardChatbotChat -> chatbot is StandardChatbot
                is SettingsListItem.StandardChatbotSettings -> chatbot is StandardChatbot
                is SettingsListItem.AiChatbotSettings -> chatbot is AiChatbot
                is SettingsListItem.VocabularyPractice -> chatbot is StandardChatbot && chatbot.vocabularyLessonId != null
                else -> true
            }
        }
    }.stateIn(viewModelScope, sharingStarted(), emptyList())

    override fun onItemClicked(settingsListItem: SettingsListItem) {
        when(settingsListItem.type) {
            // Switch items are handled by onItemSwitchStateChanged instead, so taps on them are
            // ignored here.
            SettingsItemType.SWITCH -> return
            else -> Unit
        }
        when(settingsListItem) {
            SettingsListItem.Chatbot -> {
                // Relies on the Chatbot item only being listed while chatbot is non-null.
                actions.send(DrariRiaAction.OpenChatbot(chatbot.value!!))
            }
            SettingsListItem.StandardChatbotChat -> {
                actions.send(DrariRiaAction.OpenStandardChatbot)
            }
            SettingsListItem.StandardChatbotSettings,
            SettingsListItem.AiChatbotSettings -> {
                actions.send(DrariRiaAction.OpenChatbotSettings(chatbot.value!!))
            }
            SettingsListItem.LessonDetails -> {
                actions.send(DrariRiaAction.OpenLessonDetails)
                // Sends both a screen action and a navigation event, and uses lesson id 0 when no
                // lesson has been set.
                navigationActions().send(NavigationEvent.OpenLesson(lessonId = lesson.value?.id ?: 0L))
            }
            SettingsListItem.LessonContent -> {
                actions.send(DrariRiaAction.OpenLessonContent)
            }
            SettingsListItem.VocabularyPractice -> {
                // Launched because loading the user and reading the timer both suspend; each early
                // return below ends the tap without sending anything.
                viewModelScope.launch {
                    val standardChatbot = (chatbot.value as? StandardChatbot)
                        ?: return@launch
                    // The id is converted with toLong, and a chatbot without a vocabulary lesson
                    // id stops here.
                    val vocabularyLessonId = standardChatbot.vocabularyLessonId
                        ?.toLong() ?: return@launch
                    val user = userRepository.getCurrentUser()
                    // Non-pro users can only practise while learning time remains
                    if (!user.isPro) {
                        // Takes only the timer's next emitted value, and practice counts as used
                        // up only when exactly 0 seconds remain.
                        val time = learningTimer.watchUpdates().first()
                        val isCompleted = time.remainingSeconds == 0L
                        if (isCompleted) {
                            actions.send(DrariRiaAction.ShowVocabularyUnavailable)
                            return@launch
                        }
                    }
                    // Looks up an earlier VocabularyLessonStarted event recorded under the chatbot
                    // lesson type, whose lessonSource is copied into the new events.
                    val lessonStartedEvent = analytics.get(
                        AnalyticsKey(AnalyticsEvent.VocabularyLessonStarted::class, LessonType.CHAT_BOT)
                    )
                    // Logging is skipped when no earlier event exists, but the vocabulary lesson
                    // still opens below.
                    if (lessonStartedEvent != null) {
                        analytics.log(
                            AnalyticsEvent.VocabularyPracticeStarted(
                                vocabularyLessonId = (chatbot.value as? StandardChatbot)?.vocabularyLessonId,
                                lessonType = LessonType.VOCABULARY_PRACTICE,
                                lessonSource = lessonStartedEvent.lessonSource,
                                isBackground = false
                            ),
                            AnalyticsEvent.VocabularyLessonStarted(
                                vocabularyLessonId = (chatbot.value as? StandardChatbot)?.vocabularyLessonId,
                                lessonType = LessonType.VOCABULARY_PRACTICE,
                                lessonSource = lessonStartedEvent.lessonSource,
                                isBackground = false
                            ),
                            logToFirebase = false
                        )
                    }

                    actions.send(DrariRiaAction.OpenVocabularyLesson(vocabularyLessonId))
                }
            }
            else -> Unit
        }
    }

    /**
     * Feeds the lesson state flow, which drives both the chatbot and the menu rebuild.
     */
    override fun setLesson(lesson: Lesson) {
        this.lesson.value = lesson
    }

    override fun onItemSwitchStateChanged(settingsListItem: SettingsListItem, enabled: Boolean) {
        viewModelScope.launch {
            when(settingsListItem) {
                is SettingsListItem.SilentMode -> {
                    // Writes only when the requested state differs from the last collected value,
                    // so repeated toggles to the same value cost no write.
                    if(isSilentModeEnabled.value != enabled)
                        appSettingsRepository.setSilentModeEnabled(enabled)
                }
                is SettingsListItem.AutomaticHelp -> {
                    if(isAutomaticChatbotHelpEnabled.value != enabled)
                        appSettingsRepository.setAutomaticChatbotHelpEnabled(enabled)
                }
                is SettingsListItem.SlowAudio -> {
                    // The handler given to handleErrors calls this method again with the same item
                    // and value, starting a new coroutine for another attempt.
                    updateSetting(
                        LessonIntroType.SLOW_AUDIO_PLAYBACK,
                        enabled,
                        userSettingsRepository
                    ).handleErrors {
                        { _: Throwable -> onItemSwitchStateChanged(settingsListItem, enabled) }
                    }
                        .collect()
                }
                else -> throw IllegalArgumentException("Setting item ${settingsListItem::class} has no switch")
            }
        }
    }

    /**
     * Wraps the lesson flow so that each collection forwards every lesson as its chatbot through
     * ChatbotFlowCollector.
     */
    class ChatbotFlow(
        private val source: Flow<Lesson?>
    ) : Flow<Chatbot?> {
        override suspend fun collect(collector: FlowCollector<Chatbot?>) {
            source.collect(ChatbotFlowCollector(collector))
        }
    }

    class ChatbotFlowCollector(
        private val collector: FlowCollector<Chatbot?>
    ) : FlowCollector<Lesson?> {
        /**
         * Any lesson that is not a LessonWithContent, including null, is emitted as a null
         * chatbot, which hides the chatbot-only menu items.
         */
        override suspend fun emit(value: Lesson?) {
            val chatbot = when(value) {
                is LessonWithContent -> value.chatbot
                else -> null
            }
            collector.emit(chatbot)
        }
    }
}
