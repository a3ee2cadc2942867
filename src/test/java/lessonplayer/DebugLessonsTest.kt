package lessonplayer

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.lesson.coroutines.LessonActivityArgs
import com.belriria.student.R
import com.belriria.student.feature.dashboard.DashboardActivity
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.feature.debug.lessons.DebugLessonsFragment
import com.belriria.student.model.core.LessonType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import learn.awaitMain
import model.ExerciseType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import user.UserTestSupport

/** A58: the dashboard opens the debug picker by its link; the picked exercise type starts as a lesson in the player. */
@RunWith(RobolectricTestRunner::class)
class DebugLessonsTest : UserTestSupport() {
    @Test
    fun thePickedExerciseTypeStartsInTheLessonPlayer() {
        runBlocking { app.component.user.authenticator.loginAsTrial(null, true, true, false, true).first() }
        val link = Intent(app, DashboardActivity::class.java).setAction(Intent.ACTION_VIEW).setData(Uri.parse("belriria://debug-lessons/0"))
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, link).setup().get()
        val navHost = dashboard.supportFragmentManager.findFragmentById(R.id.dashboard_nav_host) as NavHostFragment
        awaitMain { (navHost.childFragmentManager.primaryNavigationFragment as? DebugLessonsFragment)?.view != null }
        val picker = navHost.childFragmentManager.primaryNavigationFragment!!.requireView()
        val list = picker.requireViewById<RecyclerView>(R.id.debug_lessons_list)
        val start = picker.requireViewById<TextView>(R.id.debug_lessons_start)
        awaitMain { list.adapter?.itemCount == ExerciseType.entries.size && list.childCount > 0 }
        assertFalse(start.isEnabled)

        val first = ExerciseType.entries.minBy { it.name }
        val row = list.getChildAt(0) as TextView
        assertEquals(first.name, row.text.toString())
        awaitMain { row.isShown }
        row.performClick()
        awaitMain { start.isShown && start.isEnabled }
        assertEquals("Start", start.text.toString())
        start.performClick()
        awaitMain { shadowOf(dashboard).peekNextStartedActivity() != null }
        val started = shadowOf(dashboard).nextStartedActivity
        assertEquals(LessonArguments(first.id, LessonType.AUDIO_VIDEO_LESSON), LessonActivityArgs.fromBundle(started.extras!!).lessonArguments)

        // The player opens the picked lesson.
        val player = Robolectric.buildActivity(LessonActivity::class.java, started).setup().get()
        awaitMain { player.findNavController(R.id.lesson_content_container).currentDestination?.id == R.id.lessonIntroFragment }
        awaitMain { player.findViewById<TextView>(R.id.lesson_intro_title)?.text?.isNotEmpty() == true }
    }
}
