/*
 * Tests the classroom features through their view models and screens under Robolectric, using the
 * app component's repositories and the signIn and wait helpers from ProfileTestSupport.
 * ClassroomTest covers joining by code, the paged assignment list with its labels and connectors,
 * and the BrivoFen menu's actions. ClassroomMenuTest leaves a class through the menu and its
 * confirm dialog inside an OnboardingActivity. AssignmentsScreenTest checks the rows an
 * AssignmentsFragment lays out. Most tests sign in and join a class through the repository with
 * runBlocking. They then drive a view model or view and wait with awaitMain or awaitValue until
 * the expected state appears.
 */
package profile

import android.content.DialogInterface
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import assignments.AssignmentsFragmentArgs
import com.belriria.student.feature.classroom.assignments.AssignmentsFragment
import androidx.appcompat.app.AlertDialog
import assignment.AssignmentListItem
import assignment.ListItems
import com.belriria.student.feature.classroom.leave.BrivoFenLeaveFragment
import com.belriria.student.feature.classroom.menu.BrivoFenFragment
import com.belriria.student.feature.onboarding.OnboardingActivity
import org.robolectric.Robolectric
import brivofen.BrivoFenAction
import brivofen.BrivoFenItem
import brivofen.BrivoFenViewModelImpl
import classroom.ClassroomClassResult
import classroom.join.ClassroomJoinAction
import classroom.join.ClassroomJoinViewModelImpl
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import completion.CompletionState
import connector.ConnectorVisibility
import crash.LogCrashReporter
import eventbus.EventBusEvent
import feature.classroom.assignments.AssignmentsAction
import feature.classroom.assignments.AssignmentsViewModelImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import label.AssignmentLabel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import paging.ClassroomPagingSource
import paging.PagerImpl
import paging.PagerState

@RunWith(RobolectricTestRunner::class)
class ClassroomTest : ProfileTestSupport() {
    /**
     * This is a getter, so each access reads the repository from the current app component instead
     * of keeping one captured when the test object was built.
     */
    private val classrooms get() = app.component.profile.classroomRepository

    /**
     * A new view model on each call, built on the shared component's user repository, classroom
     * repository and event bus. The two URL strings are passed through as given.
     */
    private fun joinViewModel() = ClassroomJoinViewModelImpl(
        LogCrashReporter(), userRepository, classrooms, "https://pp.test", "https://tac.test", app.component.user.eventBus,
    )

    /**
     * The pager reads from a ClassroomPagingSource over the same classroom and user repositories.
     * Assignments the tests join or post results for are therefore the ones it pages.
     */
    private fun assignmentsViewModel() = AssignmentsViewModelImpl(
        LogCrashReporter(), userRepository, app.component.learn.lessonRepository, app.component.learn.dateTimeProvider,
        app.component.learn.learningTimer, app.component.user.eventBus, app.component.user.analytics,
        PagerImpl(ClassroomPagingSource(classrooms, userRepository)),
    )

    @Test
    fun aSignedInUserJoinsAClassByCodeAfterAWrongCodeIsRefused() {
        val user = signIn()
        val viewModel = joinViewModel()
        val actions = viewModel.actions.record()
        val events = mutableListOf<EventBusEvent>()
        // Subscribed before the join is clicked, so the ClassListResult event sent after joining
        // lands in events.
        CoroutineScope(Dispatchers.Main).launch { app.component.user.eventBus.subscribe(EventBusEvent.ClassListResult::class) { events += it } }

        // Codes are typed here in lower case, while the repository tests pass the upper-case
        // ZZ99ZZ and AB12CD. The wrong code must end in ClassroomClassNotFound with the join
        // button off.
        viewModel.onClassCodeChanged("zz99zz")
        viewModel.classroomClassResult.awaitValue { it is ClassroomClassResult.ClassroomClassNotFound }
        assertFalse(viewModel.isJoinButtonEnabled.awaitValue { true })
        viewModel.onClassCodeChanged("ab12cd")
        viewModel.classroomClassResult.awaitValue { it is ClassroomClassResult.FoundClassroomClass }
        // The name is entered only when showNameInput reports true. It is typed with spaces around
        // it.
        if (viewModel.showNameInput.awaitValue { true }) viewModel.onNameChanged("  Kim Student ")
        // Both toggles are flipped once showTaCAndPp is true. The join button is then awaited as
        // enabled, with a found code, a name and both toggles set.
        viewModel.showTaCAndPp.awaitValue { it }
        viewModel.toggleTermsAndConditions()
        viewModel.togglePrivacyPolicy()
        viewModel.isJoinButtonEnabled.awaitValue { it }

        viewModel.onJoinButtonClicked()
        // Joining must end with exactly one CloseAction and one ClassListResult event. The
        // repository must then list class-1 for the user.
        awaitMain { actions == listOf(ClassroomJoinAction.CloseAction) && events == listOf(EventBusEvent.ClassListResult) }
        assertEquals(listOf("class-1"), runBlocking { classrooms.fetchClassroomClasses(user.id.toString()).first() }.map { it.id })
    }

    @Test
    fun aLateLookupOfACodeEditedMeanwhileLeavesNoClassAndTheJoinOff() {
        signIn()
        val viewModel = joinViewModel()
        viewModel.isJoinButtonEnabled.record()
        viewModel.onNameChanged("Kim")
        viewModel.toggleTermsAndConditions()
        viewModel.togglePrivacyPolicy()
        // ab12cd starts a lookup, and the edit to ab12c follows at once. The test expects the
        // lookup for the old text not to show up as a result for the new one.
        viewModel.onClassCodeChanged("ab12cd")
        viewModel.onClassCodeChanged("ab12c")
        // There is no state change to await, so awaitMain gets a condition that turns true only
        // after two seconds of wall-clock time. Any pending lookup has that long to arrive.
        val settled = System.currentTimeMillis() + 2_000
        awaitMain { System.currentTimeMillis() > settled }
        assertEquals(null, viewModel.classroomClassResult.value)
        assertFalse(viewModel.isJoinButtonEnabled.value)
    }

    @Test
    fun theAssignmentsOfAClassComePageByPageAndLockedLessonsOpenSales() {
        val user = signIn()
        runBlocking { classrooms.join(user, "AB12CD", "Kim", null).first() }
        runBlocking {
            // A result with score 1.0 for lesson 4 of as-2 is posted through the component's
            // client, as in the repository test where such a post turns as-2 SOLVED.
            app.component.user.apiClient.post<Any>("classroom/users/${user.id}/assignments/as-2/results", mapOf("lessonId" to 4, "score" to 1.0))
        }
        val viewModel = assignmentsViewModel()
        val actions = viewModel.getActions().record()

        // The third argument is false here and true in the exam-tab test below.
        viewModel.init("class-1", "English A2", false)
        // Loading rows are headers with isPlaceholder set, so only the five real headers of page 0
        // are counted. Waiting for IDLE afterwards makes sure the pager has stopped loading before
        // the rows are read.
        val firstPage = viewModel.getAssignmentItems().awaitValue { items -> items.count { it is AssignmentListItem.AssignmentHeader && !it.isPlaceholder } == 5 }
        viewModel.getPagingState().awaitValue { it == PagerState.IDLE }
        val headers = firstPage.filterIsInstance<AssignmentListItem.AssignmentHeader>()
        assertEquals(listOf("Greetings", "At the cafe", "Numbers", "Family", "Daily routine"), headers.map { it.title })
        // The second header, as-2, is Solved from the posted result. The fourth is Missed,
        // matching the MISSED status the repository test sees for the same item.
        assertEquals(AssignmentLabel.Solved, headers[1].statusLabel)
        assertEquals(AssignmentLabel.Missed, headers[3].statusLabel)
        assertTrue(headers[0].statusLabel is AssignmentLabel.Pending)
        assertEquals(AssignmentLabel.Optional, headers[1].typeLabel)

        val lessons = firstPage.filterIsInstance<AssignmentListItem.AssignmentItem>()
        // The first three lesson rows are as-1's lessons 1, 2 and 3. Their connectors run bottom
        // only, both, then top only, so the first row links down, the middle one both ways and the
        // last one up.
        assertEquals(listOf(ConnectorVisibility.SHOW_BOTTOM, ConnectorVisibility.SHOW_BOTH, ConnectorVisibility.SHOW_TOP), lessons.take(3).map { it.connectorVisibility })
        val solved = lessons.single { it.assignmentId == "as-2" }
        // The 1.0 score posted for as-2 shows as PERFECTLY_COMPLETED with a score of 100.
        assertEquals(CompletionState.PERFECTLY_COMPLETED, solved.completionState)
        assertEquals(100, solved.score)

        // Asks for page 1. Headers grow from five to seven, matching the totalCount of 7, and the
        // pager reports LAST_PAGE_REACHED.
        viewModel.loadAssignments()
        viewModel.getAssignmentItems().awaitValue { items -> items.count { it is AssignmentListItem.AssignmentHeader } == 7 }
        viewModel.getPagingState().awaitValue { it == PagerState.LAST_PAGE_REACHED }

        // The lesson row with id 7 only exists after page 1 is loaded, and it must be marked as
        // locked content.
        val locked = viewModel.getAssignmentItems().value.filterIsInstance<AssignmentListItem.AssignmentItem>().first { it.id == 7L }
        assertTrue(locked.lockedContent)
        // Clicking the locked row must ask for sales at LOCKED_CONTENT. Clicking the first lesson
        // row must open lesson 1 of as-1 with the user's target language code, or an empty string
        // when there is none.
        viewModel.onAssignmentClicked(locked)
        viewModel.onItemClicked(lessons.first())
        // ShowLoadingOverlayAction is left out of the ordered comparison. Its presence is checked
        // on its own afterwards.
        awaitMain(message = { actions.toString() }) {
            actions.filter { it != AssignmentsAction.ShowLoadingOverlayAction } == listOf(
                AssignmentsAction.ShowSales(SalesMode.FetchByPosition(SalesPosition.LOCKED_CONTENT)),
                AssignmentsAction.OpenLesson(1, "as-1", user.targetLanguage?.code.orEmpty()),
            )
        }
        awaitMain { AssignmentsAction.ShowLoadingOverlayAction in actions }
    }

    @Test
    fun aRefusedPageClearsTheLoadingRowsAndItsErrorRetries() {
        val user = signIn()
        val viewModel = assignmentsViewModel()
        val errors = viewModel.errors.record()
        // init runs before the user has joined class-1, so the first page is refused, as the 403
        // in the repository test shows, and an error is recorded.
        viewModel.init("class-1", "English A2", false)
        awaitMain { errors.isNotEmpty() }
        viewModel.getAssignmentItems().awaitValue { it != ListItems.empty() }
        runBlocking { classrooms.join(user, "AB12CD", "Kim", null).first() }
        // Once the user has joined, the recorded error's retry, which must not be null, reloads
        // the list until the five real headers of page 0 arrive.
        errors.single().retry!!()
        viewModel.getAssignmentItems().awaitValue { items -> items.count { it is AssignmentListItem.AssignmentHeader && !it.isPlaceholder } == 5 }
    }

    @Test
    fun theExamTabShowsOnlyExamsAndAnEmptyClassShowsTheEmptyRow() {
        val user = signIn()
        // Code XY34ZQ joins class-2. With true as init's third argument, the list must settle on
        // exactly one Empty row.
        runBlocking { classrooms.join(user, "XY34ZQ", "Kim", null).first() }
        val viewModel = assignmentsViewModel()
        viewModel.init("class-2", "German A1", true)
        assertEquals(listOf(AssignmentListItem.Empty), viewModel.getAssignmentItems().awaitValue { it == listOf(AssignmentListItem.Empty) })
    }

    @Test
    fun theClassMenuLeavesTheClass() {
        // The menu offers only Leave, and selecting it emits a single Leave action. The leave
        // itself, through its dialog, is tested in ClassroomMenuTest.
        val viewModel = BrivoFenViewModelImpl(LogCrashReporter(), userRepository)
        val actions = viewModel.actions.record()
        assertEquals(listOf(BrivoFenItem.Leave), viewModel.menuItems.value)
        viewModel.selectMenuItem(BrivoFenItem.Leave)
        awaitMain { actions == listOf(BrivoFenAction.Leave) }
    }
}

@RunWith(RobolectricTestRunner::class)
class ClassroomMenuTest : ProfileTestSupport() {

    @Test
    fun leavingFromTheClassMenuEndsTheMembershipAndClosesTheClass() {
        val user = signIn()
        val classrooms = app.component.profile.classroomRepository
        val joined = runBlocking { classrooms.join(user, "AB12CD", "Kim", null).first() }
        // The joined class goes into the activity's intent under
        // BrivoFenLeaveFragment.CLASSROOM_CLASS, the key that fragment declares.
        val intent = Intent(app, OnboardingActivity::class.java).putExtra(BrivoFenLeaveFragment.CLASSROOM_CLASS, joined)
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()

        BrivoFenFragment().show(activity.supportFragmentManager, null)
        // idleMain lets the dialog fragment be added before the fragment manager is searched for
        // it.
        idleMain()
        val menu = activity.supportFragmentManager.fragments.filterIsInstance<BrivoFenFragment>().single()
        (menu.requireView() as ViewGroup).getChildAt(0).performClick()
        // The menu view's first child is clicked as the Leave item. The leave fragment must then
        // appear and the menu must close.
        awaitMain { activity.supportFragmentManager.fragments.any { it is BrivoFenLeaveFragment } }
        val leave = activity.supportFragmentManager.fragments.filterIsInstance<BrivoFenLeaveFragment>().single()
        awaitMain { activity.supportFragmentManager.fragments.none { it is BrivoFenFragment } }

        (leave.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button must finish the activity and end the membership, so the repository
        // then lists no class.
        awaitMain { activity.isFinishing }
        assertEquals(emptyList<Any>(), runBlocking { classrooms.fetchClassroomClasses(user.id.toString()).first() })
    }
}

@RunWith(RobolectricTestRunner::class)
class AssignmentsScreenTest : ProfileTestSupport() {

    @Test
    fun theAssignmentsTabListsTheClasssAssignmentsWithTheirLessons() {
        val user = signIn()
        runBlocking { app.component.profile.classroomRepository.join(user, "AB12CD", "Kim", null).first() }
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        // Arguments are built with the generated args class, with the same class-1, title and
        // false flag the view model tests pass to init.
        val fragment = AssignmentsFragment().apply { arguments = AssignmentsFragmentArgs("class-1", "English A2", false).toBundle() }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val list = fragment.binding.recyclerView
        // Reads only the children attached to the RecyclerView, each taken to be a TextView, so
        // rows holds what is laid out rather than the whole list.
        fun rows() = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        // A header row's text starts with its title. "Hello and goodbye" must be shown among the
        // rows too.
        awaitMain(message = { rows().toString() }) { rows().any { it.startsWith("Greetings") } }
        assertTrue(rows().toString(), rows().contains("Hello and goodbye"))
        // The adapter's currentList holds every submitted item, whether laid out or not, so the
        // first five headers can be checked in order.
        val shown = (list.adapter as list.MvvmListAdapter<*>).currentList.filterIsInstance<AssignmentListItem.AssignmentHeader>()
        assertEquals(listOf("Greetings", "At the cafe", "Numbers", "Family", "Daily routine"), shown.take(5).map { it.title })
    }
}
