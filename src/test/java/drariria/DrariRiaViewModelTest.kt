/*
 * Robolectric tests for the lesson menu view model, run against a stub backend whose URL is
 * written into the app's shared preferences before login, the learning timer start and view model
 * creation. Each test sets a hand-built lesson and waits for the menu list. It then clicks entries
 * or flips switches and checks what the view model emitted. Actions and navigation events go into
 * two lists through collectors started in setUp, so every test asserts on everything emitted since
 * the view model was created.
 */
package drariria

import android.os.Looper
import backend.StubBackend
import base.NavigationEvent
import com.belriria.student.architecture.BelririaApplication
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotGoal
import com.belriria.student.feature.dashboard.learning.chatbot.StandardChatbot
import com.belriria.student.model.core.LessonType
import com.belriria.student.model.learning.lesson.CourseLesson
import com.belriria.student.model.learning.lesson.Lesson
import com.belriria.student.model.learning.lesson.LessonContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import lessoncontent.LessonWithContent
import modules.NetworkModule
import modules.StorageModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.SettingsListItem

@RunWith(RobolectricTestRunner::class)
class DrariRiaViewModelTest {
    private lateinit var backend: StubBackend
    private lateinit var app: BelririaApplication
    private lateinit var viewModel: DrariRiaViewModelImpl
    private val actions = mutableListOf<DrariRiaAction>()
    private val navigation = mutableListOf<NavigationEvent>()

    /**
     * Chatbot fixture shared by the chatbot tests; the first test expects OpenChatbot to carry
     * this exact instance, so the view model hands on the chatbot it received from the lesson.
     */
    private val chatbot = StandardChatbot(3, "Meeting a neighbour", "Anna", null, "en", "de", listOf(ChatbotGoal(1, "Order a drink", false)), 1)

    @Before
    fun setUp() {
        backend = StubBackend.start(0)
        app = RuntimeEnvironment.getApplication() as BelririaApplication
        app.getSharedPreferences(StorageModule.PREFERENCES, 0).edit().putString(NetworkModule.API_BASE_URL, backend.url()).commit()
        runBlocking {
            // first() blocks until the trial login emits once, so the view model below is created
            // with a logged-in user.
            app.component.user.authenticator.loginAsTrial(null, true, true, false, true).first()
            // collect() without a body runs the timer start flow to its end before the test goes
            // on; the second test calls it again for the same reason.
            app.component.learn.learningTimer.start().collect()
        }
        viewModel = app.component.lesson.createDrariRiaViewModel()
        // Unconfined collectors start running at once on this thread, so they are subscribed
        // before any test calls the view model and miss no event.
        CoroutineScope(Dispatchers.Unconfined).launch { viewModel.actions.collect { actions += it } }
        CoroutineScope(Dispatchers.Unconfined).launch { viewModel.navigationEvents.collect { navigation += it } }
        // Keeps a subscriber on menuItems; the tests only read menuItems.value and never collect
        // it themselves.
        CoroutineScope(Dispatchers.Unconfined).launch { viewModel.menuItems.collect() }
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun chatbotLessonMenuOpensItsEntriesAndWritesItsSwitches() {
        // With a chatbot and no content, the menu shows the chatbot and vocabulary entries and no
        // LessonContent or SlowAudio entry, unlike the test without a chatbot.
        viewModel.setLesson(lesson(chatbot, content = null))
        waitUntil { viewModel.menuItems.value.isNotEmpty() }
        assertEquals(
            listOf(
                SettingsListItem.VocabularyPractice, SettingsListItem.Chatbot, SettingsListItem.AutomaticHelp(false),
                SettingsListItem.SilentMode(false), SettingsListItem.StandardChatbotChat, SettingsListItem.StandardChatbotSettings,
                SettingsListItem.LessonDetails,
            ),
            viewModel.menuItems.value,
        )

        viewModel.onItemClicked(SettingsListItem.Chatbot)
        viewModel.onItemClicked(SettingsListItem.SilentMode(false))
        viewModel.onItemClicked(SettingsListItem.LessonDetails)
        viewModel.onItemClicked(SettingsListItem.VocabularyPractice)
        // Four clicks but only three actions: the SilentMode click emits no action, as the exact
        // list below shows.
        waitUntil { actions.size == 3 }
        assertEquals(listOf(DrariRiaAction.OpenChatbot(chatbot), DrariRiaAction.OpenLessonDetails, DrariRiaAction.OpenVocabularyLesson(1)), actions)
        // The only navigation event carries 3, the id given to CourseLesson in lesson(), not an id
        // taken from the chatbot.
        assertEquals(listOf(NavigationEvent.OpenLesson(3)), navigation)

        // Switching silent mode to true must show up in the menu as SilentMode(true) and must be
        // stored in the settings repository; the test checks both.
        viewModel.onItemSwitchStateChanged(SettingsListItem.SilentMode(false), true)
        waitUntil { SettingsListItem.SilentMode(true) in viewModel.menuItems.value }
        assertEquals(true, runBlocking { app.component.user.appSettingsRepository.getSilentModeEnabled().first() })
    }

    @Test
    fun vocabularyPracticeIsUnavailableToAFreeUserWithNoLearningTimeLeft() {
        runBlocking {
            val limit = app.component.learn.learningTimer.watchUpdates().value.limitSeconds
            // Reports today's spent time as exactly the timer's limit, so no learning time is
            // left, and then restarts the timer so it reads the new total before the click.
            app.component.user.apiClient.post<Any>("learning-time", mapOf("day" to app.component.learn.dateTimeProvider.today(), "spentSeconds" to limit))
            app.component.learn.learningTimer.start().collect()
        }
        viewModel.setLesson(lesson(chatbot, content = null))
        viewModel.onItemClicked(SettingsListItem.VocabularyPractice)
        waitUntil { actions.isNotEmpty() }
        // The list holds the unavailable action and no OpenVocabularyLesson, so the click is
        // blocked rather than followed by a second action.
        assertEquals(listOf(DrariRiaAction.ShowVocabularyUnavailable), actions)
    }

    @Test
    fun lessonWithoutChatbotOffersSlowAudioAndItsContent() {
        viewModel.setLesson(lesson(null, LessonContent("Past tense", "Regular verbs end in -ed.")))
        waitUntil { viewModel.menuItems.value.isNotEmpty() }
        // Without a chatbot, the menu gains LessonContent and SlowAudio (on, tagged with the
        // lesson menu screen) and loses both chatbot entries.
        assertEquals(
            listOf(SettingsListItem.LessonContent, SettingsListItem.SilentMode(false), SettingsListItem.SlowAudio(true, screen = settings.SettingsScreen.LESSON_MENU), SettingsListItem.LessonDetails),
            viewModel.menuItems.value,
        )
    }

    /**
     * Builds a lesson that delegates all Lesson members to a CourseLesson with id 3 and type
     * CHAT_BOT, and overrides only the two LessonWithContent members taken from the arguments.
     */
    private fun lesson(chatbot: StandardChatbot?, content: LessonContent?): Lesson =
        object : LessonWithContent, Lesson by CourseLesson(3, LessonType.CHAT_BOT, "Meeting a neighbour", 1, emptyList(), emptyList(), null) {
            override val lessonContent = content
            override val chatbot = chatbot
        }

    /**
     * Polls up to 500 times: it runs the tasks queued on Robolectric's main looper, checks the
     * condition, then sleeps 10 ms, so it gives up after roughly five seconds of sleeping.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }
}
