/*
 * Opens the expression list activity for a list type after the backend has finished lessons for
 * the signed-in user, then reads its rows. rows keeps only the children that have a favourite
 * button and joins each row's expression text, a space and the button's text, so a one-character
 * button text is the string's last character. The first test stars an Active expression and finds
 * it in the Favourite list; the second scrolls the Active list to load its next page and then taps
 * its practice button.
 */
package practice

import android.content.Intent
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.databinding.StyledButtonBinding
import app.lesson.coroutines.LessonActivityArgs
import app.practice.expression_list.ExpressionListActivityArgs
import com.belriria.student.R
import com.belriria.student.feature.dashboard.practice.expression_list.ExpressionListFragment
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListActivity
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import profile.ProfileTestSupport
import profile.awaitMain
import learn.finishLessons

/** A56/B27: an expression list screen shows the list's expressions page by page, a starred one stays in the favourites, its button starts its practice. */
@RunWith(RobolectricTestRunner::class)
class ExpressionListScreenTest : ProfileTestSupport() {
    private fun open(type: ExpressionListType): ExpressionListActivity {
        // The list type travels in the intent as the generated args bundle.
        val intent = Intent(RuntimeEnvironment.getApplication(), ExpressionListActivity::class.java)
            .putExtras(ExpressionListActivityArgs(type).toBundle())
        return Robolectric.buildActivity(ExpressionListActivity::class.java, intent).setup().get()
    }

    /** The texts of the list's expression rows, with their stars. */
    private fun ExpressionListActivity.rows(): List<String> {
        val list = findViewById<RecyclerView>(R.id.exercise_list_rv)!!
        // Only attached children are read, so rows outside the laid-out area are not listed.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .mapNotNull { row -> row.findViewById<TextView>(R.id.expression_favourite_button)?.let { row } }
            .map { it.findViewById<TextView>(R.id.expression_text)!!.text.toString() + " " + it.findViewById<TextView>(R.id.expression_favourite_button)!!.text }
    }

    @Test
    fun aStarredExpressionOfTheActiveListIsInTheFavouriteList() {
        // Finishing lesson 1 gives the Active list expressions to show.
        backend.finishLessons(signIn().token, 1)
        val active = open(ExpressionListType.Active)
        awaitMain(message = { active.rows().toString() }) { active.rows().isNotEmpty() }
        val first = active.rows().first()
        // Before the tap, the first row's last character is the button text shown before any
        // starring.
        assertEquals('\u2606', first.last())

        val list = active.findViewById<RecyclerView>(R.id.exercise_list_rv)!!
        // The first attached child with a favourite button is the row that rows() reported first.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.expression_favourite_button) != null }
        row.findViewById<TextView>(R.id.expression_favourite_button)!!.performClick()
        // Re-reads the rows on each poll until the first row's last character switches to the
        // second escape.
        awaitMain(message = { active.rows().toString() }) { active.rows().first().last() == '\u2605' }

        val favourites = open(ExpressionListType.Favourite)
        awaitMain(message = { favourites.rows().toString() }) { favourites.rows().isNotEmpty() }
        // The Favourite list holds exactly that one expression, with its text unchanged and its
        // button text switched.
        assertEquals(listOf(first.dropLast(1) + "\u2605"), favourites.rows())
    }

    @Test
    fun theActiveListLoadsItsNextPageAtItsEndAndItsButtonStartsItsPractice() {
        // Finishes six lessons; finishLessons takes the lesson ids after the token.
        backend.finishLessons(signIn().token, 61, 1, 6, 11, 16, 21)
        val active = open(ExpressionListType.Active)
        val host = active.supportFragmentManager.findFragmentById(R.id.activity_expression_list_main_nav_host_fragment) as NavHostFragment
        awaitMain { host.childFragmentManager.primaryNavigationFragment?.view != null }
        val screen = host.childFragmentManager.primaryNavigationFragment as ExpressionListFragment
        // Six finished lessons' 12 expressions are being learnt, 10 a page, each row with its divider: the end of the first page brings the second.
        val list = screen.binding.expressionItems
        awaitMain(message = { "${list.adapter?.itemCount} rows" }) {
            // Scrolling to the last item on every poll reaches the end of the first page, which
            // brings the next one; the loop ends once 24 items exist.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            list.adapter!!.itemCount == 24
        }

        val button = screen.binding.loadingButton as StyledButtonBinding
        // Waits until the loading button is both shown and enabled before clicking it.
        awaitMain { button.root.isShown && button.root.isEnabled }
        assertEquals(active.getString(R.string.expression_list_start), button.labelView.text.toString())
        button.root.performClick()
        // peekNextStartedActivity leaves the intent in place, and nextStartedActivity below takes
        // it.
        awaitMain { shadowOf(active).peekNextStartedActivity() != null }
        // The practice is started for the Active list it came from.
        assertEquals(ExpressionListType.Active, LessonActivityArgs.fromBundle(shadowOf(active).nextStartedActivity.extras!!).lessonArguments.expressionListType)
    }
}
