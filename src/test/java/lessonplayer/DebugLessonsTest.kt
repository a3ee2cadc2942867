package lessonplayer

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.lesson.coroutines.LessonActivityArgs
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.feature.debug.lessons.DebugLessonsFragment
import com.belriria.student.feature.debug.lessons.DebugLessonsFragmentArgs
import com.belriria.student.model.core.LessonType
import learn.awaitMain
import model.ExerciseType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A58: the debug picker lists the exercise types; the picked one starts as a lesson in the player. */
@RunWith(RobolectricTestRunner::class)
class DebugLessonsTest {
    @Test
    fun thePickedExerciseTypeStartsInTheLessonPlayer() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = DebugLessonsFragment().apply { arguments = DebugLessonsFragmentArgs(0).toBundle() }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().requireViewById<RecyclerView>(R.id.debug_lessons_list)
        val start = fragment.requireView().requireViewById<View>(R.id.debug_lessons_start)
        awaitMain { list.adapter?.itemCount == ExerciseType.entries.size }
        assertFalse(start.isEnabled)

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val first = ExerciseType.entries.minBy { it.name }
        list.getChildAt(0).performClick()
        awaitMain { start.isEnabled }
        start.performClick()
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LessonActivity::class.java.name, started.component!!.className)
        assertEquals(LessonArguments(first.id, LessonType.AUDIO_VIDEO_LESSON), LessonActivityArgs.fromBundle(started.extras!!).lessonArguments)
    }
}
