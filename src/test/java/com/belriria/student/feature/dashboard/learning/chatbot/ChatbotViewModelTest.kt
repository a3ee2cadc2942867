/*
 * Tests ChatbotViewModelImpl directly against a StubBackend, with no fragment. The view model
 * comes from the application component's lesson factory. setUp points the app at the backend,
 * reports the speech engine ready, and records the actions and errors flows into lists. Each test
 * starts the lesson and waits for the input to be enabled. It then answers by setting the
 * userInputViewModel's text and calling onSendClicked, and waits for a judged answer in chatItems.
 * The tests cover hint, translation and goal progress, the finishing action, silent mode,
 * automatic help, and the error event for a lesson that has no chat.
 */
package com.belriria.student.feature.dashboard.learning.chatbot

import android.os.Looper
import android.speech.tts.TextToSpeech
import app.chatbot.callbacks.ChatbotAnswer
import app.chatbot.callbacks.ChatbotMessage
import app.chatbot.callbacks.ChatbotProgressItem
import backend.StubBackend
import base.ErrorEvent
import com.belriria.student.architecture.BelririaApplication
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryArgs
import com.belriria.student.model.core.LessonType
import com.belriria.student.network.error.BelririaApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import modules.NetworkModule
import modules.StorageModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import settings.AppSettingsRepository

@RunWith(RobolectricTestRunner::class)
class ChatbotViewModelTest {
    private lateinit var backend: StubBackend
    private lateinit var settings: AppSettingsRepository
    private lateinit var viewModel: ChatbotViewModelImpl
    /**
     * A getter, so it reads the view model that setUp assigns to the lateinit field.
     */
    private val input get() = viewModel.userInputViewModel
    private val actions = mutableListOf<ChatbotScreenAction>()
    private val errors = mutableListOf<ErrorEvent>()

    @Before
    fun setUp() {
        backend = StubBackend.start(0)
        val app = RuntimeEnvironment.getApplication() as BelririaApplication
        app.getSharedPreferences(StorageModule.PREFERENCES, 0).edit().putString(NetworkModule.API_BASE_URL, backend.url()).commit()
        settings = app.component.user.appSettingsRepository
        viewModel = app.component.lesson.chatbotViewModelFactory.get() as ChatbotViewModelImpl
        // The host has no speech engine: report it ready, as the engine's connection would.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        // Unconfined runs each collector at once, in the emitting thread, so an emission is in the
        // list as soon as it is sent.
        CoroutineScope(Dispatchers.Unconfined).launch { viewModel.actions.collect { actions += it } }
        CoroutineScope(Dispatchers.Unconfined).launch { viewModel.errors.collect { errors += it } }
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun userTypesRightAndWrongAnswersTakesHintAndTranslationAndReachesEveryGoal() {
        viewModel.start(LESSON_ID)
        waitUntil { viewModel.viewModelInputEnabled.value }
        assertEquals("Hello, neighbour! Come in. What would you like to drink?", botLines().single())
        // Three goals, none reached at the start.
        assertEquals(listOf(false, false, false), viewModel.viewModelChatbotTextMessage.value.map { (it as ChatbotGoal).isReached })
        assertEquals("Hello, neighbour! Come in. What would you like to drink?", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)

        answer("Where is the station?")
        assertEquals(false, answers().last().feedback!!.isCorrect)
        assertEquals("Sorry, I didn't get that. What would you like to drink?", botLines().last())
        // The wrong answer leaves the reached count at 0.
        assertEquals(0, viewModel.viewModelChatbotProgressModelMessage.value!!.reachedGoals)

        // After the wrong answer only the first help action is highlighted; after a right one
        // neither is.
        assertEquals(listOf(true, false), viewModel.helpMessages.value.map { it.action.isHighlighted })
        // The first help action brings a hint line into the chat.
        viewModel.onActionSelected(viewModel.helpMessages.value.first().action)
        waitUntil { lines().any { it.isHint } }
        assertEquals("I would like a coffee, please.", lines().last { it.isHint }.text)

        viewModel.onHelpItemClicked(ChatbotHelpOption.TRANSLATION)
        waitUntil { lines().any { it.translation != null } }
        assertEquals("Entschuldigung, das habe ich nicht verstanden. Was möchtest du trinken?", lines().first { it.translation != null }.translation)

        answer("A coffee, please!")
        assertEquals(true, answers().last().feedback!!.isCorrect)
        assertEquals(listOf(true, false, false), viewModel.viewModelChatbotTextMessage.value.map { (it as ChatbotGoal).isReached })
        assertEquals(1, viewModel.chatItems.value.filterIsInstance<ChatbotProgressItem>().single().progress)
        assertEquals("Would you like something to eat?", botLines().last())
        assertEquals(listOf(false, false), viewModel.helpMessages.value.map { it.action.isHighlighted })

        answer("Yes, a sandwich please")
        // The last answer is not sent through answer, because answer waits for the input to be
        // enabled again and after the final goal it stays disabled.
        input.getTextInput().value = "The bill, please."
        viewModel.onSendClicked()
        waitUntil { actions.isNotEmpty() }
        val finish = actions.single() as ChatbotScreenAction.Finish
        assertEquals(LESSON_ID, finish.lessonId)
        assertEquals(1, finish.stars)
        // The sessionId is copied from the action itself, so only the other fields are compared.
        assertEquals(LessonResultSummaryArgs(LessonType.CHAT_BOT, finish.summaryArgs.sessionId, 33, setOf("1", "2", "3"), null), finish.summaryArgs)
        assertFalse(viewModel.viewModelInputEnabled.value)
        assertTrue(viewModel.viewModelChatbotTextMessage.value.all { (it as ChatbotGoal).isReached })
        assertEquals(3, viewModel.viewModelChatbotProgressModelMessage.value!!.reachedGoals)
    }

    @Test
    fun rightAnswersReachOnlyTheirOwnGoalAndSilentModeStaysQuiet() {
        // Silent mode is set before the lesson starts.
        runBlocking { settings.setSilentModeEnabled(true) }
        viewModel.start(LESSON_ID)
        waitUntil { viewModel.viewModelInputEnabled.value }
        // The bill belongs to a later goal, so while the first goal is open it is judged wrong.
        answer("the bill please")
        assertEquals(false, answers().last().feedback!!.isCorrect)
        answer("I would like a tea")
        assertEquals(listOf(true, false, false), viewModel.viewModelChatbotTextMessage.value.map { (it as ChatbotGoal).isReached })
        // One word does not answer the second goal, so the reached count stays at 1.
        answer("tea")
        assertEquals(false, answers().last().feedback!!.isCorrect)
        assertEquals(1, viewModel.viewModelChatbotProgressModelMessage.value!!.reachedGoals)
        // In silent mode nothing is spoken, not even the greeting.
        assertEquals(null, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
    }

    @Test
    fun automaticHelpBringsTheHintAfterAWrongAnswer() {
        // With automatic help on, a wrong answer alone brings the hint, with no help action
        // selected.
        runBlocking { settings.setAutomaticChatbotHelpEnabled(true) }
        viewModel.start(LESSON_ID)
        waitUntil { viewModel.viewModelInputEnabled.value }
        answer("no idea")
        waitUntil { lines().any { it.isHint } }
        // The hint is the last chat line.
        assertEquals("I would like a coffee, please.", lines().last().text)
    }

    @Test
    fun aLessonWithoutChatbotReportsTheErrorWithARetry() {
        // Lesson 404 has no chat. The backend's 404 comes back as one error event that carries a
        // retry, and the input stays disabled.
        viewModel.start(404)
        waitUntil { errors.isNotEmpty() }
        val event = errors.single()
        assertEquals(404, (event.error as BelririaApiError).code)
        assertTrue(event.retry != null)
        assertFalse(viewModel.viewModelInputEnabled.value)
    }

    /**
     * Counts the judged answers first, so the wait ends only on a new judgement once the input is
     * enabled again. The field must already be empty right after onSendClicked.
     */
    private fun answer(text: String) {
        val count = answers().count { it.feedback != null }
        input.getTextInput().value = text
        viewModel.onSendClicked()
        assertEquals("", input.getTextInput().value)
        waitUntil { answers().count { it.feedback != null } > count && viewModel.viewModelInputEnabled.value }
    }

    private fun lines() = viewModel.chatItems.value.filterIsInstance<ChatbotMessage>()
    private fun botLines() = lines().filterNot { it.isHint }.map { it.text }
    private fun answers() = viewModel.chatItems.value.filterIsInstance<ChatbotAnswer>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * At most 500 rounds, each idling the main looper and sleeping 10 ms: at least 5 s in all,
     * counted in rounds rather than wall-clock time.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(500) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    companion object {
        private const val LESSON_ID = 3L
    }
}
