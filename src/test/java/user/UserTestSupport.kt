package user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import backend.StubBackend
import com.belriria.student.R
import com.belriria.student.architecture.BelririaApplication
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryFragment
import exercise.playToSummary
import exercise.rightAnswer
import injection.UserGraph
import modules.NetworkModule
import modules.StorageModule
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the stand-in backend and points the application's component at it. */
abstract class UserTestSupport {
    lateinit var backend: StubBackend
    lateinit var app: BelririaApplication
    val user: UserGraph get() = app.component.user

    @Before
    fun startBackend() {
        backend = StubBackend.start(0)
        app = RuntimeEnvironment.getApplication() as BelririaApplication
        app.getSharedPreferences(StorageModule.PREFERENCES, 0).edit()
            .putString(NetworkModule.API_BASE_URL, backend.url()).commit()
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Plays the placement test that [launcher] started ([test]) to its summary, the first [right] of its seven questions
     * answered right and the rest wrong: the summary shows the level it recommends, [level], and its button hands that
     * level back to the launcher.
     */
    fun playPlacementTest(launcher: Activity, test: Intent, right: Int, level: String) {
        val player = Robolectric.buildActivity(LessonActivity::class.java, test).setup().get()
        var asked = 0
        player.playToSummary("${right * 100 / 7} of 100 answers correct") { question, answers ->
            val correct = asked++ < right
            answers.indexOfFirst { (it == backend.rightAnswer(question)) == correct }
        }
        val summary = player.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
            .filterIsInstance<LessonResultSummaryFragment>().single()
        await { summary.binding?.recommendedLevelTitleText?.text?.toString() == level }
        val button = player.requireViewById<View>(R.id.summary_primary_button)
        await { button.isShown && button.isEnabled }
        button.performClick()
        await { player.isFinishing }
        shadowOf(launcher).receiveResult(test, shadowOf(player).resultCode, shadowOf(player).resultIntent)
    }

    /** Calls the backend directly, as the other side of a login (e-mail links, one-time tokens). */
    fun backendCall(method: String, path: String, token: String? = null): String {
        val connection = java.net.URL(backend.url() + path).openConnection() as java.net.HttpURLConnection
        connection.requestMethod = method
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        return (if (connection.responseCode < 400) connection.inputStream else connection.errorStream)
            ?.bufferedReader()?.readText().orEmpty()
    }
}

/** Runs the main looper until [done] (the backend and the database answer on other threads), or fails after 30 s. */
fun await(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
