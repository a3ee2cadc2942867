package exercise

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import audioplayer.AudioPlayerViewModelImpl
import audioplayer.PlayerViewModel
import audioplayer.MediaAudioPlayer
import crash.LogCrashReporter
import backend.StubBackend
import com.belriria.student.network.ApiClient
import exercise.repository.ExerciseRepositoryImpl
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import settings.AppSettingsRepositoryImpl
import user.repository.UserRepository
import vibration.VibrationPattern
import vibration.Vibrator

/** A started stand-in backend with the exercise repository over it, and what the exercise tests share. */
class ExerciseTestSupport : AutoCloseable {
    val backend: StubBackend = StubBackend.start(0)
    val repository = ExerciseRepositoryImpl(ApiClient(backend.url(), { null }))
    val vibrations = mutableListOf<VibrationPattern>()
    val vibrator = object : Vibrator {
        override fun vibrate(pattern: VibrationPattern) {
            vibrations += pattern
        }
    }

    /** The exercise view models only hand the user's repository to their base; no test reaches it. */
    val userRepository = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(UserRepository::class.java)) { _, method, _ ->
        throw UnsupportedOperationException(method.name)
    } as UserRepository

    val appSettingsRepository by lazy {
        AppSettingsRepositoryImpl(RuntimeEnvironment.getApplication().getSharedPreferences("belriria", Context.MODE_PRIVATE))
    }

    /** The clip player of a screen, over Android's MediaPlayer, set up as the screen's player view does. */
    fun playerViewModel(): PlayerViewModel =
        AudioPlayerViewModelImpl(LogCrashReporter(), userRepository, MediaAudioPlayer(), vibrator).also { it.markAudioPlayerSet() }

    private val collectors = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Keeps [flow] collected, as the view does, so its WhileSubscribed state stays live. */
    fun collect(vararg flows: Flow<*>) = flows.forEach { flow -> collectors.launch { flow.collect {} } }

    /** Runs the main looper until [condition] holds (the backend answers on other threads). */
    fun awaitUntil(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(5)
        }
        fail("timed out waiting for $what")
    }

    override fun close() {
        collectors.cancel()
        backend.stop()
    }
}

/** Taps, on the single-choice screen, the answer [answerOfQuestion]`[i]` in the answers' list of each question i. */
fun chooseAnswers(fragment: androidx.fragment.app.Fragment, vararg answerOfQuestion: Int) = answerOfQuestion.forEachIndexed { question, answer ->
    val questions = fragment.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(com.belriria.student.R.id.exercise_items)!!
    lateinit var cell: android.view.View
    learn.awaitMain {
        val answers = questions.findViewHolderForAdapterPosition(question)?.itemView
            ?.findViewById<androidx.recyclerview.widget.RecyclerView>(com.belriria.student.R.id.exercise_options)
        answers?.findViewHolderForAdapterPosition(answer)?.itemView?.also { cell = it } != null
    }
    cell.performClick()
}

/** Gives the device a speech recogniser (Robolectric's) and the microphone permission, as a phone with one has. */
fun android.app.Application.addSpeechRecognizer() {
    shadowOf(this).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
    val service = android.content.ComponentName("org.robolectric", "FakeSpeechRecognizerService")
    shadowOf(packageManager).addServiceIfNotPresent(service)
    shadowOf(packageManager).addIntentFilterForService(service, android.content.IntentFilter(android.speech.RecognitionService.SERVICE_INTERFACE))
}

/** Once a lesson's intro opened its flash cards: at each card, shown with its expression, [onCard], then its Next. */
fun com.belriria.student.feature.dashboard.learning.lesson.LessonActivity.turnFlashCards(
    onCard: (com.belriria.student.model.learning.expression.Expression) -> Unit = {},
) {
    val navHost = supportFragmentManager.primaryNavigationFragment!!
    val pager = { navHost.childFragmentManager.primaryNavigationFragment as? com.belriria.student.feature.dashboard.learning.flash_card.FlashCardsPagerFragment }
    learn.awaitMain { pager()?.viewModel?.expressions?.value?.isNotEmpty() == true }
    val cards = pager()!!
    cards.viewModel.expressions.value.forEachIndexed { page, expression ->
        learn.awaitMain { cards.binding.cardPager.currentItem == page && cards.binding.actionButton.run { isShown && isEnabled } }
        onCard(expression)
        cards.binding.actionButton.performClick()
    }
}
