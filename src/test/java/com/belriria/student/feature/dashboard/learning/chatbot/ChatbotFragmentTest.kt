/*
 * Runs a chat lesson end to end on the real screens. setUp points the app at a StubBackend and
 * signs in a trial user learning English from German at level 1, with onboarding marked as seen.
 * The test then follows the path launcher, dashboard, Learn list, lesson player, intro and
 * chatbot. At each step it builds the next activity from the intent the previous one started and
 * polls with waitUntil. Along the way it answers wrongly and rightly, uses the hint and
 * translation buttons, and checks the goal counter, the star, the result summary and the disabled
 * input. waitUntil idles the main looper against a wall-clock limit; on timeout it reports the
 * texts the shown lambda collects.
 */
package com.belriria.student.feature.dashboard.learning.chatbot

import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import backend.StubBackend
import androidx.navigation.findNavController
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryFragment
import com.belriria.student.architecture.BelririaApplication
import androidx.navigation.fragment.NavHostFragment
import com.belriria.student.feature.dashboard.DashboardActivity
import com.belriria.student.feature.dashboard.learn.LearnFragment
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.model.core.CourseRes
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.SourceLanguage
import com.belriria.student.model.user.resolveTargetLanguage
import learn.LearnUiState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import modules.NetworkModule
import modules.StorageModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import java.time.Duration
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

// A tall screen keeps the whole chat in view, the answers' judgements above the goal rows among them.
@Config(qualifiers = "w400dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class ChatbotFragmentTest {
    private lateinit var backend: StubBackend
    private lateinit var app: BelririaApplication

    @Before
    fun setUp() {
        backend = StubBackend.start(0)
        app = RuntimeEnvironment.getApplication() as BelririaApplication
        // commit writes the setting synchronously, unlike apply, so the URL is stored before
        // anything below reads preferences.
        app.getSharedPreferences(StorageModule.PREFERENCES, 0).edit().putString(NetworkModule.API_BASE_URL, backend.url()).commit()
        // The authenticator and repository return flows; first waits for their first emission, so
        // setUp ends with the session saved.
        runBlocking {
            val user = app.component.user
            user.authenticator.loginAsTrial(null, true, true, false, true).first()
            val english = resolveTargetLanguage(false, false, false, CourseRes.EN.code, 0)!!
            user.userRepository.changeLanguagesWithLevel(english, SourceLanguage(LanguageRes.DE), 1).first()
            // With onboarding marked as seen, the launcher is expected to start the dashboard,
            // which the test builds from the started intent.
            user.userRepository.saveUserSession(user.userRepository.getCurrentUser().copy(hasSeenOnboarding = true, currentLevel = 1))
        }
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun aChatLessonIsAnsweredByTypingWithHintAndTranslationUntilItsGoalsEndOnTheSummary() {
        // From the launcher to the signed-in user's dashboard, whose Learn tab lists the chat lesson: a tap opens it
        // in the lesson player, whose intro opens the chat.
        val launcher = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        // Under Robolectric a started activity is only recorded, so the test peeks for the intent
        // and builds the next activity itself.
        waitUntil { shadowOf(launcher).peekNextStartedActivity() != null }
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        // Evaluated on every call, so each use sees the NavHostFragment's current primary
        // navigation fragment.
        val learn = {
            (dashboard.supportFragmentManager.findFragmentById(R.id.dashboard_nav_host) as NavHostFragment)
                .childFragmentManager.primaryNavigationFragment as LearnFragment
        }
        val lessons = { learn().viewModel.levelContentItems.value }
        waitUntil { lessons().any { it is LearnUiState.LessonItem && it.id == LESSON_ID } }
        // The lesson's adapter position, for example 5 if four section and timer rows come before
        // it.
        val position = lessons().indexOfFirst { it is LearnUiState.LessonItem && it.id == LESSON_ID }
        val list = learn().binding.learnList
        // A RecyclerView binds holders only for rows in view, so the test scrolls and then waits
        // for the holder before clicking it.
        list.scrollToPosition(position)
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        waitUntil { shadowOf(dashboard).peekNextStartedActivity() != null }
        val intent = shadowOf(dashboard).nextStartedActivity
        // visible attaches the window, so the lesson's views are laid out and can take clicks.
        val activity = Robolectric.buildActivity(LessonActivity::class.java, intent).setup().visible().get()
        val nav = activity.findNavController(R.id.lesson_content_container)
        waitUntil { nav.currentDestination?.id == R.id.lessonIntroFragment }
        activity.requireViewById<TextView>(R.id.lesson_intro_start).performClick()
        waitUntil { nav.currentDestination?.id == R.id.chatbotFragment }
        // The host has no speech engine: report it ready, as the engine's connection would.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        // The chat fragment lives in the child fragment manager of the lesson's nav host; single
        // asserts exactly one.
        val root = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
            .filterIsInstance<ChatbotFragment>().single().requireView()
        val chat = root.requireViewById<RecyclerView>(R.id.container_card_view)
        // The goals reached, then of how many ("/3").
        val reached = root.requireViewById<TextView>(R.id.chatbot_goals_reached)
        val total = root.requireViewById<TextView>(R.id.chatbot_next_objective)
        // Joins the two labels, for example "0" and "/3" into "0/3".
        val goals = { "${reached.text}${total.text}" }
        // From here on, a timeout reports every visible text of the chat screen.
        shown = { texts(root).toString() }

        waitUntil { texts(chat).contains("Hello, neighbour! Come in. What would you like to drink?") }
        assertEquals("0/3", goals())
        assertEquals("Order a drink", root.requireViewById<TextView>(R.id.chatbot_goal).text.toString())

        type(root, "Where is the station?")
        // After a wrong answer, both the judgement and the bot's repeated question must be
        // present, and the question must be the last line.
        waitUntil { texts(chat).contains("Not quite, try again") && texts(chat).last() == "Sorry, I didn't get that. What would you like to drink?" }

        val help = root.requireViewById<RecyclerView>(R.id.chatbot_help_list)
        // Each help button sits in a row beside its label.
        helpButton(help, "Give me a hint").performClick()
        waitUntil { texts(chat).contains("I would like a coffee, please.") }
        helpButton(help, "Translate the last line").performClick()
        waitUntil { texts(chat).contains("Entschuldigung, das habe ich nicht verstanden. Was möchtest du trinken?") }

        type(root, "A coffee, please!")
        // The feedback and the counter may update on different passes, so both are awaited
        // together.
        waitUntil { texts(chat).contains("Well said!") && goals() == "1/3" }
        // The star of the goal just reached shows 400 ms after its row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // Counts the visible stars in the last chat row that has a star layout.
        assertEquals(1, reachedStars(chat))
        // Once the first goal is reached, the goal label moves on to the second.
        assertEquals("Order something to eat", root.requireViewById<TextView>(R.id.chatbot_goal).text.toString())

        // The keyboard's send key sends as the button does.
        type(root, "Yes, a sandwich please", sendKey = true)
        waitUntil { goals() == "2/3" }
        // The player drops an action that comes within 500 ms of the one before (its lesson start here).
        Thread.sleep(600)
        // The third goal finishes the chat, and the player navigates to its summary.
        type(root, "The bill, please.")
        // The player's result summary: the chat's one star of three.
        waitUntil { nav.currentDestination?.id == R.id.lessonResultSummaryFragment }
        // The summary is the primary navigation fragment inside the activity's own primary
        // navigation fragment.
        val summary = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment as LessonResultSummaryFragment
        waitUntil { summary.viewModel.resultSummary.value.actualReachedStars == 1 }
        // The binding applies the summary on the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Its answers: the goals reached.
        assertEquals("3 of 3 answers correct", activity.requireViewById<TextView>(R.id.summary_result).text.toString())
        // The chat view keeps its final state under the summary: all three goals reached and the
        // input disabled.
        assertEquals("3/3", goals())
        assertFalse(root.requireViewById<EditText>(R.id.text_input).isEnabled)
    }

    /**
     * Waits for the input to be enabled, sends the answer by the keyboard's send key or the send
     * button, and asserts the field is cleared after the main looper idles.
     */
    private fun type(root: View, answer: String, sendKey: Boolean = false) {
        val input = root.requireViewById<EditText>(R.id.text_input)
        waitUntil { input.isEnabled }
        input.setText(answer)
        if (sendKey) input.onEditorAction(EditorInfo.IME_ACTION_SEND) else root.requireViewById<View>(R.id.send_button).performClick()
        idle()
        assertEquals("", input.text.toString())
    }

    /**
     * Throws unless exactly one row of the help list holds the label, and unless that row has
     * exactly one child that is not a TextView.
     */
    private fun helpButton(help: RecyclerView, label: String): View {
        val row = help.children.map { it as ViewGroup }.single { texts(it).contains(label) }
        return row.children.single { it !is TextView }
    }

    /**
     * Depth-first list of the non-empty texts. Visibility is tested on each TextView alone.
     * EditText extends TextView, so typed input counts as text too.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() && view.visibility == View.VISIBLE }
        is ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }

    /**
     * Throws if no chat row has a star layout; otherwise the last such row is the one for the
     * latest goal.
     */
    private fun reachedStars(chat: RecyclerView): Int =
        chat.children.mapNotNull { it.findViewById<ViewGroup>(R.id.startsLeftLayout) }.last().children.count { it.visibility == View.VISIBLE }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Empty until the test assigns it, so timeouts before that point report an empty screen.
     */
    private var shown: () -> String = { "" }

    /**
     * Polls for up to 30 000 ms of wall-clock time. Each pass idles the main looper, checks the
     * condition, then sleeps 10 ms so the background work can go on.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out; the screen shows " + shown())
    }

    companion object {
        /**
         * The id the Learn list is searched for; its row is expected to open the chat lesson.
         */
        private const val LESSON_ID = 3L
    }
}
