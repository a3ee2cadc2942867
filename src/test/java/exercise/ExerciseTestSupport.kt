package exercise

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import com.belriria.student.feature.dashboard.learning.lesson.exercise.LessonExerciseFragment
import learn.awaitMain
import org.robolectric.shadows.ShadowAlertDialog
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

/** Once a lesson's intro opened its flash cards: at each card, shown with its expression, [onCard] (with the card's view), then its Next. */
fun com.belriria.student.feature.dashboard.learning.lesson.LessonActivity.turnFlashCards(
    onCard: (com.belriria.student.model.learning.expression.Expression, View) -> Unit = { _, _ -> },
) {
    val navHost = supportFragmentManager.primaryNavigationFragment!!
    val pager = { navHost.childFragmentManager.primaryNavigationFragment as? com.belriria.student.feature.dashboard.learning.flash_card.FlashCardsPagerFragment }
    learn.awaitMain { pager()?.viewModel?.expressions?.value?.isNotEmpty() == true }
    val cards = pager()!!
    cards.viewModel.expressions.value.forEachIndexed { page, expression ->
        val card = { cards.childFragmentManager.findFragmentByTag("f${expression.id}")?.view }
        learn.awaitMain { cards.binding.cardPager.currentItem == page && cards.binding.actionButton.run { isShown && isEnabled } && card() != null }
        onCard(expression, card()!!)
        cards.binding.actionButton.performClick()
    }
}

/**
 * Plays the player's lesson from its intro to its result summary, as a user does: on each exercise (a question and its
 * list of answers) it taps the answer that [pick] chooses from the question and the answers' texts, checks it and goes
 * on, closing the intro that a kind of lesson shows once. Returns the questions asked, once the summary shows [result].
 */
fun LessonActivity.playToSummary(
    result: String,
    pick: (question: String, answers: List<String>) -> Int,
): List<String> {
    val nav = Navigation.findNavController(this, R.id.lesson_content_container)
    val start = { findViewById<View>(R.id.lesson_intro_start) }
    awaitMain { start()?.isShown == true }
    start()!!.performClick()
    val questions = mutableListOf<String>()
    var shown: Fragment? = null
    while (true) {
        var exercise: Fragment? = null
        val list = { exercise?.view?.findViewById<RecyclerView>(R.id.exercise_items) }
        val title = { exercise?.view?.findViewById<TextView>(R.id.exercise_title)?.text?.toString().orEmpty() }
        awaitMain {
            exercise = supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
                .filterIsInstance<LessonExerciseFragment>().singleOrNull()
                ?.childFragmentManager?.findFragmentById(R.id.lesson_exercise_container)
            nav.currentDestination?.id == R.id.lessonResultSummaryFragment ||
                exercise !== shown && title().isNotEmpty() && (list()?.adapter?.itemCount ?: 0) > 0
        }
        if (nav.currentDestination?.id == R.id.lessonResultSummaryFragment) break
        shown = exercise
        // The intro of the lesson's kind, over the screen, is closed first.
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
            ?.findViewById<View>(R.id.lesson_intro_button)?.performClick()
        // Each answer is scrolled to, to be read and tapped.
        val cell = { position: Int ->
            list()!!.scrollToPosition(position)
            awaitMain { list()!!.findViewHolderForAdapterPosition(position)?.itemView?.isShown == true }
            list()!!.findViewHolderForAdapterPosition(position)!!.itemView
        }
        val answers = (0 until list()!!.adapter!!.itemCount).map { cell(it).requireViewById<TextView>(R.id.item_text).text.toString() }
        questions += title()
        cell(pick(title(), answers)).performClick()
        val check = exercise!!.requireView().requireViewById<View>(R.id.exercise_check_button)
        awaitMain { check.isShown && check.isEnabled }
        check.performClick()
        val next = requireViewById<View>(R.id.lesson_exercise_continue)
        awaitMain { next.isShown && next.isEnabled }
        next.performClick()
    }
    awaitMain { findViewById<TextView>(R.id.summary_result)?.text?.toString() == result }
    return questions
}

/** The right answer to the course's [question] (an exercise with one answer to pick), as the backend's course holds it. */
fun StubBackend.rightAnswer(question: String): String {
    val exercise = sample.getAsJsonArray("exercises").map { it.asJsonObject }
        .first { it["content"].asJsonObject["question"]?.asString == question }
    val id = exercise["solution"].asJsonObject["-1"].asLong
    return exercise["content"].asJsonObject["potentialAnswers"].asJsonArray.map { it.asJsonObject }.first { it["id"].asLong == id }["text"].asString
}
