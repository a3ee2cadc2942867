/*
 * Runs the debug lesson picker end to end on a phone-sized screen. A trial session is saved with
 * onboarding seen, and the launcher receives the debug-lessons link. The intent it starts is fed
 * to a dashboard whose nav host must show DebugLessonsFragment. Each activity is built from the
 * intent the previous one started, taken from Robolectric's shadow, so the order is fixed:
 * launcher, dashboard, picker, then lesson player. The second test reads the lesson repository
 * directly and compares a type's lesson against the Backend's sample JSON.
 */
package lessonplayer

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.lesson.coroutines.LessonActivityArgs
import com.belriria.student.R
import com.belriria.student.feature.dashboard.DashboardActivity
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.feature.debug.lessons.DebugLessonsFragment
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.model.core.LessonType
import com.belriria.student.network.error.BelririaApiError
import exercise.playToSummary
import exercise.rightAnswer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import learn.awaitMain
import model.ExerciseType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import user.UserTestSupport

/**
 * A58: the launcher hands the debug picker's link to the dashboard, which opens the picker; the picked exercise type's
 * lesson plays, on a phone's screen (the video question's answers go under its video).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DebugLessonsTest : UserTestSupport() {
    @Test
    fun thePickedExerciseTypeStartsInTheLessonPlayer() {
        runBlocking {
            val signedIn = user.authenticator.loginAsTrial(null, true, true, false, true).first()
            // The session is saved with hasSeenOnboarding true before the launcher is built, and
            // the test expects the launcher to start the dashboard.
            user.userRepository.saveUserSession(signedIn.copy(hasSeenOnboarding = true))
        }
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("belriria://debug-lessons/0"))
        val launcher = Robolectric.buildActivity(OnboardingActivity::class.java, link).setup().get()
        // peekNextStartedActivity leaves the intent queued, and nextStartedActivity on the next
        // line takes it out.
        awaitMain { shadowOf(launcher).peekNextStartedActivity() != null }
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        val navHost = dashboard.supportFragmentManager.findFragmentById(R.id.dashboard_nav_host) as NavHostFragment
        awaitMain { (navHost.childFragmentManager.primaryNavigationFragment as? DebugLessonsFragment)?.view != null }
        val picker = navHost.childFragmentManager.primaryNavigationFragment!!.requireView()
        val list = picker.requireViewById<RecyclerView>(R.id.debug_lessons_list)
        val start = picker.requireViewById<TextView>(R.id.debug_lessons_start)
        // The adapter needs one row for each ExerciseType entry, and the start button must stay
        // disabled until a row is picked.
        awaitMain { list.adapter?.itemCount == ExerciseType.entries.size && list.childCount > 0 }
        assertFalse(start.isEnabled)

        // The types are listed by name: the video question's row is scrolled to and picked.
        val position = ExerciseType.entries.sortedBy { it.name }.indexOf(ExerciseType.VIDEO_QUESTION)
        list.scrollToPosition(position)
        // scrollToPosition only asks for a layout, so the holder may be null until the main looper
        // has run that layout.
        awaitMain { list.findViewHolderForAdapterPosition(position)?.itemView?.isShown == true }
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView as TextView
        assertEquals("VIDEO_QUESTION", row.text.toString())
        row.performClick()
        awaitMain { start.isShown && start.isEnabled }
        assertEquals("Start", start.text.toString())
        start.performClick()
        awaitMain { shadowOf(dashboard).peekNextStartedActivity() != null }
        val started = shadowOf(dashboard).nextStartedActivity
        // The started intent's extras decode, through LessonActivityArgs, to the picked type's id
        // paired with AUDIO_VIDEO_LESSON. The second test addresses a type's lesson the same way.
        assertEquals(LessonArguments(ExerciseType.VIDEO_QUESTION.id, LessonType.AUDIO_VIDEO_LESSON), LessonActivityArgs.fromBundle(started.extras!!).lessonArguments)

        // The backend's lesson of that type holds the course's video questions, played to the summary.
        val player = Robolectric.buildActivity(LessonActivity::class.java, started).setup().get()
        // Each question is answered with the index of the Backend's right answer among the shown
        // answers, so the summary must read all correct.
        val questions = player.playToSummary("100 of 100 answers correct") { question, answers -> answers.indexOf(backend.rightAnswer(question)) }
        // The expected list is every VIDEO_QUESTION exercise's question, in sample order, so the
        // lesson must hold all of them, in that order, and nothing else.
        val expected = backend.sample.getAsJsonArray("exercises").map { it.asJsonObject }.filter { it["type"].asString == "VIDEO_QUESTION" }
            .map { it["content"].asJsonObject["question"].asString }
        assertEquals(expected, questions)
    }

    /** A type's lesson holds the exercises of the lessons open to the user: a free user's pronunciation ones are all locked. */
    @Test
    fun aTypesLessonKeepsTheLocksOfItsExercisesLessons() {
        runBlocking { user.authenticator.loginAsTrial(null, true, true, false, true).first() }
        val lessons = app.component.learn.lessonRepository
        // runCatching turns the failure into a value. The cast throws, failing the test, if no
        // error comes back or if it is another kind of error.
        val locked = runCatching { runBlocking { lessons.getLesson(ExerciseType.PRONUNCIATION.id, LessonType.AUDIO_VIDEO_LESSON).first() } }
        assertEquals(403, (locked.exceptionOrNull() as BelririaApiError).code)
        val open = runBlocking { lessons.getLesson(ExerciseType.MEMORY.id, LessonType.AUDIO_VIDEO_LESSON).first() }
        // Gathers the id of every free lesson, across all levels and sections of the sample
        // course.
        val freeLessons = backend.sample.getAsJsonObject("course").getAsJsonArray("levels")
            .flatMap { level -> level.asJsonObject.getAsJsonArray("sections").flatMap { it.asJsonObject.getAsJsonArray("lessons") } }
            .map { it.asJsonObject }.filter { it["free"].asBoolean }.map { it["id"].asLong }
        val memory = backend.sample.getAsJsonArray("exercises").map { it.asJsonObject }.filter { it["type"].asString == "MEMORY" }
        // The open lesson must hold exactly the MEMORY exercises whose lesson is free, in sample
        // order. It must also hold fewer than all of them, so at least one is locked out.
        assertEquals(memory.filter { it["lessonId"].asLong in freeLessons }.map { it["id"].asLong }, open.exerciseIds)
        assertTrue(open.exerciseIds.size < memory.size)
    }
}
