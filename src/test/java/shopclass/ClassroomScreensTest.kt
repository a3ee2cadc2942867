/*
 * Runs the classroom screens end to end on Robolectric, using ProfileTestSupport's signed-in user,
 * repositories and awaitMain polling. openClassList reaches the dashboard's class list through the
 * launcher activity. openKidsGate reaches the parent gate over a class opened for a kids course,
 * and the tests build on these two. Robolectric records started activities without launching them,
 * so each hop reads the intent from the shadow and builds the next activity from it by hand.
 * Classes are joined either through the join form or directly through the classroom repository
 * with the code AB12CD.
 */
package shopclass

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belriria.student.R
import com.belriria.student.feature.billing.parent.ShopActivity
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination
import com.belriria.student.model.user.User
import com.belriria.student.feature.classroom.assignments.AssignmentsFragment
import com.belriria.student.feature.classroom.class_list.ClassroomClassListFragment
import com.belriria.student.feature.classroom.join.ClassroomJoinFragment
import com.belriria.student.feature.classroom.leave.BrivoFenLeaveFragment
import com.belriria.student.feature.classroom.menu.BrivoFenFragment
import com.belriria.student.feature.classroom.parent.ClassroomActivity
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import android.content.DialogInterface
import android.content.Intent
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.callbacks2.ClassroomActivityArgs
import app.lesson.coroutines.LessonActivityArgs
import com.belriria.student.feature.parent_gate.BravoFenDialogFragment
import com.belriria.student.model.core.Course
import com.belriria.student.model.core.CourseRes
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.TargetLanguage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import profile.ProfileTestSupport
import profile.awaitMain
import androidx.databinding.DataBindingUtil
import androidx.navigation.fragment.NavHostFragment
import app.databinding.ClassListItemBinding
import app.databinding.ValidationBinding
import com.belriria.student.feature.dashboard.DashboardActivity
import com.google.android.material.bottomnavigation.BottomNavigationView

/** The classroom (A37, A36/A23, B4): from the launcher, the dashboard's class list, the join form and the class's screen. */
@RunWith(RobolectricTestRunner::class)
class ClassroomScreensTest : ProfileTestSupport() {

    @Test
    fun aSignedInUserJoinsAClassByCodeAfterAWrongCodeIsRefusedAndOpensIt() {
        val classes = openClassList(signIn())
        val launcher = classes.requireActivity()
        val list = classes.requireView().requireViewById<RecyclerView>(R.id.class_list)
        // With no class joined yet, the list holds just the join row. The message shows the rows
        // if the wait times out.
        awaitMain(message = { list.rows().toString() }) { list.rows() == listOf("Join a class") }

        list.getChildAt(0).performClick()
        // Clicking that row shows the join form as a child fragment of the class list.
        awaitMain { classes.childFragmentManager.fragments.any { it is ClassroomJoinFragment } }
        val join = classes.childFragmentManager.fragments.filterIsInstance<ClassroomJoinFragment>().single()
        val form = join.binding
        // This code must make the field show its error. The next one must clear the error and
        // reveal the consent checkbox.
        form.firstInput.input.setText("zz99zz")
        awaitMain { form.firstInput.errorView.visibility == View.VISIBLE }
        form.firstInput.input.setText("ab12cd")
        awaitMain { form.firstInput.errorView.visibility != View.VISIBLE && form.firstCheckbox.root.visibility == View.VISIBLE }
        // The name field is filled only when the form shows it.
        if (form.secondInput.root.visibility == View.VISIBLE) form.secondInput.input.setText("Kim Student")
        form.firstCheckbox.checkbox.performClick()
        form.secondCheckbox.checkbox.performClick()
        // Submitting waits until the button's label is enabled after the code and both checkboxes.
        awaitMain { form.primaryButton.labelView.isEnabled }
        form.primaryButton.root.performClick()

        // Two rows now, with the joined class first and the join row after it.
        awaitMain(message = { list.childCount.toString() }) { list.childCount == 2 }
        val row = DataBindingUtil.getBinding<ClassListItemBinding>(list.getChildAt(0))!!
        // The joined class's name, contact and pending count, read from the row's binding.
        assertEquals(listOf("English A2, Tuesday group", "anna.kovacs@school.test", "7 pending"),
            listOf(row.className, row.emailInput, row.sentenceDrag.tagText).map { it.text.toString() })
        list.getChildAt(0).performClick()
        // The dashboard starts the classroom activity, and its args carry the joined class's id.
        awaitMain { shadowOf(launcher).peekNextStartedActivity() != null }
        val opened = shadowOf(launcher).nextStartedActivity
        assertEquals(ClassroomActivity::class.java.name, opened.component!!.className)
        assertEquals("class-1", ClassroomActivityArgs.fromBundle(opened.extras!!).classroomClass.id)
        // The class's screen opens on its assignments (A36).
        val detail = Robolectric.buildActivity(ClassroomActivity::class.java, opened).setup().get()
        awaitMain { detail.supportFragmentManager.fragments.filterIsInstance<AssignmentsFragment>().any { it.view != null && it.binding.recyclerView.rows().any { row -> row.startsWith("Greetings") } } }
    }

    /** From the launcher, the dashboard of [signedIn], who has seen the onboarding, on its class list. */
    private fun openClassList(signedIn: User): ClassroomClassListFragment {
        // With onboarding marked as seen and a level set, the onboarding activity is expected to
        // start the dashboard at once. Its intent is then used to build the dashboard.
        runBlocking { userRepository.saveUserSession(signedIn.copy(hasSeenOnboarding = true, currentLevel = 1)) }
        val start = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        awaitMain { shadowOf(start).peekNextStartedActivity() != null }
        val launcher = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        // Selecting the class list tab makes the nav host's primary fragment the class list, once
        // that fragment's view exists.
        launcher.findViewById<BottomNavigationView>(R.id.dashboard_bottom_nav)!!.selectedItemId = R.id.classroomClassListFragment
        val host = launcher.supportFragmentManager.findFragmentById(R.id.dashboard_nav_host) as NavHostFragment
        awaitMain { (host.childFragmentManager.primaryNavigationFragment as? ClassroomClassListFragment)?.view != null }
        return host.childFragmentManager.primaryNavigationFragment as ClassroomClassListFragment
    }

    @Test
    fun aPaidPurchaseFromTheClassTimerDropsTheClassTimerBox() {
        val user = signIn()
        // Joining through the repository skips the form, and first() waits for the joined class.
        runBlocking { app.component.profile.classroomRepository.join(user, "AB12CD", "Kim", null).first() }
        val classes = openClassList(user)
        val list = classes.requireView().requireViewById<RecyclerView>(R.id.class_list)
        awaitMain { list.childCount == 2 }
        list.getChildAt(0).tap()
        awaitMain { shadowOf(classes.requireActivity()).peekNextStartedActivity() != null }
        val detail = Robolectric.buildActivity(ClassroomActivity::class.java, shadowOf(classes.requireActivity()).nextStartedActivity).setup().get()
        // A free user's class screen shows the timer box until a purchase is paid.
        val timer = detail.binding.timerView.root
        awaitMain { timer.isShown }
        // a free user's timer opens the shop, where an approved purchase is paid: the box goes
        timer.tap()
        // buyInTheShopItOpened completes an approved purchase in the shop that the tap started.
        // After that, the box must disappear.
        detail.buyInTheShopItOpened()
        awaitMain { !timer.isShown }
    }

    @Test
    fun theClassShowsItsAssignmentsPageByPageALockedLessonOpensSalesAnotherTheLessonPlayerAndTheMenuLeavesTheClass() {
        val user = signIn()
        val classrooms = app.component.profile.classroomRepository
        val joined = runBlocking { classrooms.join(user, "AB12CD", "Kim", null).first() }
        val intent = Intent(app, ClassroomActivity::class.java).putExtras(ClassroomActivityArgs(joined).toBundle())
        val activity = Robolectric.buildActivity(ClassroomActivity::class.java, intent).setup().get()
        // The class screen has exactly two tabs, in this order.
        assertEquals(listOf("Assignments", "Exams"), (0 until activity.binding.tabLayout.tabCount).map { activity.binding.tabLayout.getTabAt(it)!!.text })

        awaitMain { activity.supportFragmentManager.fragments.any { it is AssignmentsFragment && it.view != null } }
        val assignments = activity.supportFragmentManager.fragments.filterIsInstance<AssignmentsFragment>().first()
        val rows = assignments.binding.recyclerView
        awaitMain(message = { rows.rows().toString() }) { rows.rows().any { it.startsWith("Greetings") } }
        // The next page comes when the list's end is reached.
        rows.scrollToPosition((rows.adapter!!.itemCount) - 1)
        awaitMain(message = { allRows(assignments).toString() }) { allRows(assignments).any { it.startsWith("Shopping") } }

        // This is the first locked assignment. Clicking it must start the shop on the sales page
        // for locked content.
        val locked = (rows.adapter as list.MvvmListAdapter<*>).currentList.indexOfFirst { it is assignment.AssignmentListItem.AssignmentItem && it.lockedContent }
        rows.scrollToPosition(locked)
        // After scrolling, the holder exists only once the list has laid out that position.
        awaitMain { rows.findViewHolderForAdapterPosition(locked) != null }
        rows.findViewHolderForAdapterPosition(locked)!!.itemView.performClick()
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        val sales = shadowOf(activity).nextStartedActivity
        assertEquals(ShopActivity::class.java.name, sales.component!!.className)
        assertEquals(
            ShopActivityStartDestination.Sales(SalesMode.FetchByPosition(SalesPosition.LOCKED_CONTENT)),
            sales.getSerializableExtra(ShopActivity.START_DESTINATION),
        )

        // Assignment 1 opens the lesson player, which must receive both its id and the assignment
        // id.
        val lesson = (rows.adapter as list.MvvmListAdapter<*>).currentList.indexOfFirst { it is assignment.AssignmentListItem.AssignmentItem && it.id == 1L }
        rows.scrollToPosition(lesson)
        awaitMain { rows.findViewHolderForAdapterPosition(lesson) != null }
        rows.findViewHolderForAdapterPosition(lesson)!!.itemView.performClick()
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        val player = LessonActivityArgs.fromBundle(shadowOf(activity).nextStartedActivity.extras!!).lessonArguments
        assertEquals(1L to "as-1", player.id to player.assignmentId)

        // The toolbar's classroom action opens the menu fragment, whose first child is the leave
        // entry.
        activity.binding.toolbar.menu.performIdentifierAction(R.id.classroom_menu, 0)
        awaitMain { activity.supportFragmentManager.fragments.any { it is BrivoFenFragment && it.view != null } }
        val menu = activity.supportFragmentManager.fragments.filterIsInstance<BrivoFenFragment>().single()
        (menu.requireView() as ViewGroup).getChildAt(0).performClick()
        awaitMain { activity.supportFragmentManager.fragments.any { it is BrivoFenLeaveFragment } }
        val leave = activity.supportFragmentManager.fragments.filterIsInstance<BrivoFenLeaveFragment>().single()
        (leave.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { activity.isFinishing }
        assertEquals(emptyList<Any>(), runBlocking { classrooms.fetchClassroomClasses(user.id.toString()).first() })
    }

    /** A kids user's class timer asks a grown-up first: the parent gate (B3) over the class, and its binding. */
    private fun openKidsGate(): Pair<ClassroomActivity, ValidationBinding> {
        val user = signIn()
        runBlocking {
            // The kids course is set before joining and before the activity is built, so the timer
            // click goes through the gate.
            userRepository.setTargetLanguage(TargetLanguage(LanguageRes.EN, emptyList(), true, Course(CourseRes.EN_KIDS)))
        }
        val joined = runBlocking { app.component.profile.classroomRepository.join(user, "AB12CD", "Kim", null).first() }
        val intent = Intent(app, ClassroomActivity::class.java).putExtras(ClassroomActivityArgs(joined).toBundle())
        val activity = Robolectric.buildActivity(ClassroomActivity::class.java, intent).setup().get()

        awaitMain { activity.binding.timerView.root.isShown }
        activity.binding.timerView.root.performClick()
        awaitMain { activity.supportFragmentManager.fragments.any { it is BravoFenDialogFragment && it.view != null } }
        val gate = activity.supportFragmentManager.fragments.filterIsInstance<BravoFenDialogFragment>().single()
        // findBinding reads the binding already attached to the gate's view.
        return activity to DataBindingUtil.findBinding<ValidationBinding>(gate.requireView())!!
    }

    @Test
    fun aKidsUsersGateShowsTheErrorOnAWrongAnswerAndOpensTheShopOnTheRightDigits() {
        val (activity, gate) = openKidsGate()
        val continueButton = gate.primaryButtonBinding.root
        // One digit is a wrong answer, but it is enough to enable the continue button.
        gate.inputBinding.input.setText("1")
        awaitMain { continueButton.isShown && continueButton.isEnabled }
        continueButton.performClick()
        awaitMain { gate.inputBinding.errorView.isShown }
        assertEquals(app.getString(R.string.parent_gate_error), gate.inputBinding.errorView.text.toString())

        val words = listOf("one", "two", "three", "four", "five", "six", "seven", "eight", "nine")
        // The gate's prompt ends in number words after the last colon. Each word maps to its digit
        // by position, so three gives 3, and a word outside the list would give 0. A prompt ending
        // in two, five, nine gives 2, 5, 9.
        val digits = gate.errorText.text.split(": ").last().split(", ").map { words.indexOf(it) + 1 }
        // The gate takes the digits in reverse, so 2, 5, 9 is typed as 952.
        gate.inputBinding.input.setText(digits.reversed().joinToString(""))
        continueButton.performClick()
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(ShopActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun aKidsUsersGateCannotGoOnWithAnEmptyAnswerAndItsCancelOpensNoShop() {
        val (activity, gate) = openKidsGate()
        // An empty answer leaves continue disabled while cancel stays usable.
        assertFalse(gate.primaryButtonBinding.root.isEnabled)
        val cancel = gate.secondaryButtonBinding.root
        assertTrue(cancel.isShown && cancel.isEnabled)
        cancel.performClick()
        awaitMain { activity.supportFragmentManager.fragments.none { it is BravoFenDialogFragment } }
        // Fifty idle passes give any posted start a chance to run before the test asserts that
        // none was recorded.
        repeat(50) { profile.idleMain() }
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    /**
     * Header titles come from the adapter's current list, so pages loaded beyond the screen count
     * even when they are not laid out.
     */
    private fun allRows(fragment: AssignmentsFragment) =
        (fragment.binding.recyclerView.adapter as list.MvvmListAdapter<*>).currentList.filterIsInstance<assignment.AssignmentListItem.AssignmentHeader>().mapNotNull { it.title }
}
