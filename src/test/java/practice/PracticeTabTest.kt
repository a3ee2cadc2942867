/*
 * Starts the app through its launcher with a saved session, switches the dashboard to the Practice
 * tab, and follows its pages into expression lists, the lesson player and the lesson search.
 * practiceTab finishes lessons on the backend and saves a session before the launcher runs, then
 * builds the dashboard from the intent the launcher started, keeping its controller in screen.
 * started runs a tap and builds whatever activity that tap launched, while practiceButton and
 * meaning supply the player's taps and answers. The pager's pages are found by their f0 and f1
 * tags.
 */
package practice

import android.app.Activity
import android.content.DialogInterface
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.databinding.StyledButtonBinding
import app.lesson.coroutines.LessonActivityArgs
import app.practice.expression_list.ExpressionListActivityArgs
import com.belriria.student.R
import com.belriria.student.feature.dashboard.DashboardActivity
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import com.belriria.student.feature.dashboard.practice.PracticeFragment
import com.belriria.student.feature.dashboard.practice.expression_list.ExpressionListFragment
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListActivity
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import com.belriria.student.feature.dashboard.practice.practice_expressions.PracticeExpressionsFragment
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsFragment
import com.belriria.student.feature.dashboard.practice.search_lessons.SearchLessonsFragment
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.model.learning.expression.Expression
import com.belriria.student.model.user.LevelNameDetails
import com.google.android.material.bottomnavigation.BottomNavigationView
import exercise.playToSummary
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import profile.ProfileTestSupport
import profile.awaitMain
import profile.awaitValue
import learn.finishLessons
import org.robolectric.android.controller.ActivityController

/**
 * A53-A55, B12, B13, B27, B30: from the launcher, the dashboard's Practice tab, its vocabulary page with the practices of
 * the learnt and the starred expressions (lessons the backend puts together), and the lesson search.
 */
@RunWith(RobolectricTestRunner::class)
class PracticeTabTest : ProfileTestSupport() {
    /**
     * Set by practiceTab; tests call pause, stop, start or restart, and resume on it after backend
     * changes.
     */
    private lateinit var screen: ActivityController<DashboardActivity>

    /** The Practice tab of a new user, who finished [lessons] (through the backend, as the lesson player does). */
    private fun practiceTab(vararg lessons: Long): PracticeFragment {
        val signedIn = signIn()
        // The lessons are finished before the launcher runs, so the first load can already see
        // them.
        backend.finishLessons(signedIn.token, *lessons)
        // The session is saved with onboarding seen and level 1 before the launcher reads it.
        runBlocking { userRepository.saveUserSession(signedIn.copy(hasSeenOnboarding = true, currentLevel = 1, currentLevelNameDetails = LevelNameDetails(1, "1", "", null))) }
        val launcher = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        // The launcher starts its next activity by itself, and the test waits for that intent.
        awaitMain { shadowOf(launcher).peekNextStartedActivity() != null }
        // The dashboard is built from the intent the launcher started, with the extras the
        // launcher gave it.
        screen = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(launcher).nextStartedActivity).setup()
        val dashboard = screen.get()
        // Setting the selected item, as a tap would, moves the nav controller to the Practice tab.
        dashboard.findViewById<BottomNavigationView>(R.id.dashboard_bottom_nav)!!.selectedItemId = R.id.practiceFragment
        awaitMain { dashboard.navController.currentDestination?.id == R.id.practiceFragment }
        val host = dashboard.supportFragmentManager.findFragmentById(R.id.dashboard_nav_host) as NavHostFragment
        awaitMain { host.childFragmentManager.primaryNavigationFragment is PracticeFragment }
        return host.childFragmentManager.primaryNavigationFragment as PracticeFragment
    }

    /** The Practice tab's Vocabulary page, once shown. */
    private fun vocabulary(practice: PracticeFragment): PracticeExpressionsFragment {
        // ViewPager2's FragmentStateAdapter tags each page with f plus its item id, so f0 is the
        // first page when ids are positions.
        awaitMain { practice.childFragmentManager.findFragmentByTag("f0") is PracticeExpressionsFragment }
        return practice.childFragmentManager.findFragmentByTag("f0") as PracticeExpressionsFragment
    }

    /** The activity that [tap] makes this one start, started. */
    private inline fun <reified A : Activity> Activity.started(tap: () -> Unit): A {
        // The tap runs first, then this activity's started intents are polled.
        tap()
        awaitMain { shadowOf(this).peekNextStartedActivity() != null }
        // Takes the started intent and builds it as A; the intent's component is not compared with
        // A.
        return Robolectric.buildActivity(A::class.java, shadowOf(this).nextStartedActivity).setup().get()
    }

    /** An expression list's practice button, once it can be tapped. */
    private fun ExpressionListActivity.practiceButton(): StyledButtonBinding {
        val host = supportFragmentManager.findFragmentById(R.id.activity_expression_list_main_nav_host_fragment) as NavHostFragment
        awaitMain { host.childFragmentManager.primaryNavigationFragment?.view != null }
        // The practice button is the list screen's loading button binding.
        val button = (host.childFragmentManager.primaryNavigationFragment as ExpressionListFragment).binding.loadingButton as StyledButtonBinding
        awaitMain { button.root.isShown && button.root.isEnabled }
        return button
    }

    /** The right meaning, among [answers], of the expression of [expressions] that the practice's [question] names. */
    private fun meaning(expressions: List<Expression>, question: String, answers: List<String>) =
        answers.indexOf(expressions.first { question.contains("\"${it.expression}\"") }.translation)

    /**
     * Keeps, in child order, only the children that hold a lesson_row_text view.
     */
    private fun RecyclerView.rows(): List<TextView> =
        (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(R.id.lesson_row_text) }

    @Test
    fun thePracticeTabShowsTheVocabularyStatisticsAndACounterOpensItsList() {
        val practice = practiceTab()
        val tabs = practice.binding.tabLayout
        // The tab titles are checked in order.
        assertEquals(listOf("Vocabulary", "Grammar", "Conversations"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val vocabulary = vocabulary(practice)
        // The counters (the user's expressions being learnt, learnt, starred) and the strength (the share learnt).
        val shown = { vocabulary.binding.run { listOf(activeCounter, passiveCounter, favouriteCounter).map { it.valueTicker.text.toString() } + vocabularyCount.ticker.text.toString() } }
        // Waits for the vocabulary list to have five children before the counters are read.
        awaitMain { vocabulary.binding.expressionsRecyclerView.childCount == 5 }
        // A new user has no expressions.
        assertEquals(listOf("0", "0", "0", "0%"), shown())
        // A new user's start button is labelled for the Passive practice.
        assertEquals(practice.getString(R.string.practice_start_passive), (vocabulary.binding.vocabularyCount.loadingButton as StyledButtonBinding).labelView.text.toString())

        // A finished lesson's expressions are being learnt: the Active list's practice asks about each.
        val expressions = app.component.learn.expressionRepository
        // The backend finishes lesson 1 for the saved user, outside the app.
        backend.finishLessons(runBlocking { userRepository.getCurrentUser() }.token, 1)
        // The dashboard goes through stop, restart and resume, and then the counters are polled
        // for their new totals.
        screen.pause().stop().restart().resume()
        // A54: the Active counter counts the Active list (two), and goes down with it once the practice learns one.
        awaitMain(message = { shown().toString() }) { shown() == listOf("2", "0", "0", "0%") }
        // The Active counter opens the Active list, and that list's practice button opens the
        // player.
        val active = practice.requireActivity().started<ExpressionListActivity> { vocabulary.binding.activeCounter.root.performClick() }
        val player = active.started<LessonActivity> { active.practiceButton().root.performClick() }
        // Page 0 of the Active list is read from the repository's first value once the player is
        // open.
        val learning = runBlocking { expressions.getExpressions(ExpressionListType.Active, 0).first() }.expressions
        assertEquals(listOf("Good morning", "See you later"), learning.map { it.expression })
        // The first answered wrong stays being learnt, the second answered right is learnt: back on the tab, half is learnt.
        var asked = 0
        // The first question gets the index after the right one, wrapping round (the right index 3
        // of 4 answers gives 0), and every later question gets the right index; asked is increased
        // on each call.
        player.playToSummary("50 of 100 answers correct") { question, answers -> meaning(learning, question, answers).let { if (asked++ == 0) (it + 1) % answers.size else it } }
        assertEquals(listOf("Good morning"), runBlocking { expressions.getExpressions(ExpressionListType.Active, 0).first() }.expressions.map { it.expression })
        // This time stop is followed by start rather than restart.
        screen.pause().stop().start().resume()
        // One learnt expression out of two gives 50%.
        awaitMain(message = { shown().toString() }) { shown() == listOf("1", "1", "0", "50%") }

        vocabulary.binding.passiveCounter.root.performClick()
        awaitMain { shadowOf(practice.requireActivity()).peekNextStartedActivity() != null }
        // nextStartedActivity takes the intent, so it is read once and then reused.
        val list = shadowOf(practice.requireActivity()).nextStartedActivity
        assertEquals(ExpressionListActivity::class.java.name, list.component?.className)
        assertEquals(ExpressionListType.Passive, ExpressionListActivityArgs.fromBundle(list.extras!!).type)
        // The list opens on its expressions (A56): the learnt one.
        val learnt = Robolectric.buildActivity(ExpressionListActivity::class.java, list).setup().get()
        // Only the first expression_text in the tree is checked, with startsWith.
        awaitMain { learnt.findViewById<TextView>(R.id.expression_text)?.text?.startsWith("See you later") == true }
    }

    /** B27: an expression starred in the active list is in the favourite list, whose button practises it. */
    @Test
    fun theFavouriteListsButtonPractisesTheStarredExpression() {
        // Lesson 1 is finished so that the Active list has an expression to star.
        val practice = practiceTab(1)
        val vocabulary = vocabulary(practice)
        val active = practice.requireActivity().started<ExpressionListActivity> { vocabulary.binding.activeCounter.root.performClick() }
        // findViewById returns the first favourite button in the tree, so the first row is the one
        // starred.
        val star = { active.findViewById<TextView>(R.id.expression_favourite_button) }
        awaitMain { star()?.isShown == true }
        star()!!.performClick()
        // Waits until the button's text equals the starred escape.
        awaitMain { star()!!.text.toString() == "\u2605" }

        val favourites = practice.requireActivity().started<ExpressionListActivity> { vocabulary.binding.favouriteCounter.root.performClick() }
        val player = favourites.started<LessonActivity> { favourites.practiceButton().root.performClick() }
        // Page 0 of the Favourite list, read once the player is open, supplies the right answers.
        val starred = runBlocking { app.component.learn.expressionRepository.getExpressions(ExpressionListType.Favourite, 0).first() }.expressions
        val questions = player.playToSummary("100 of 100 answers correct") { question, answers -> meaning(starred, question, answers) }
        // One starred expression gives exactly one question.
        assertEquals(1, questions.size)
    }

    /** With no learnt expressions (a new user's) the backend has no practice to put together: Cancel on the player's error leaves it. */
    @Test
    fun aPracticeOfAnEmptyListEndsInAnErrorWhoseCancelLeavesThePlayer() {
        val practice = practiceTab()
        // The vocabulary card's loading button, which the first test shows is labelled for the
        // Passive practice.
        val start = vocabulary(practice).binding.vocabularyCount.loadingButton as StyledButtonBinding
        awaitMain { start.root.isShown && start.root.isEnabled }
        val player = practice.requireActivity().started<LessonActivity> { start.root.performClick() }
        // Robolectric keeps the latest AlertDialog, which is polled until it is showing.
        awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("No expressions to practise in the Passive list", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        val cancel = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(cancel.isShown && cancel.isEnabled)
        // Cancel is the negative button, and tapping it should make the player finish.
        cancel.performClick()
        awaitMain { player.isFinishing }
    }

    @Test
    fun aGrammarLessonFoundByTheSearchOpensInTheLessonPlayer() {
        val practice = practiceTab()
        // Page 1, tagged f1, is the Grammar page.
        practice.binding.viewPager.currentItem = 1
        awaitMain { (practice.childFragmentManager.findFragmentByTag("f1") as? PracticeLessonsFragment)?.view != null }
        val grammar = practice.childFragmentManager.findFragmentByTag("f1") as PracticeLessonsFragment
        val header = { grammar.binding.lessonsRecyclerView.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
            .firstNotNullOfOrNull { it.findViewById<TextView>(R.id.lesson_row_search) } }
        // Waits for the search header and for more than one lesson row.
        awaitMain { header() != null && grammar.binding.lessonsRecyclerView.rows().size > 1 }
        // A lesson row's card opens its lesson (the rows are ViewHolderFactory's, kind 1).
        val free = grammar.viewModel.levelContentItems.awaitValue { items -> items.any { it is learn.LearnUiState.LessonItem } }
            .filterIsInstance<learn.LearnUiState.LessonItem>().first { !it.isLocked }
        val lessons = grammar.binding.lessonsRecyclerView
        // Polls until a row's text equals the free lesson's title; the parent of that text is the
        // card that takes the click.
        awaitMain(message = { lessons.rows().map { it.text }.toString() }) { lessons.rows().any { it.text.toString() == free.title } }
        (lessons.rows().first { it.text.toString() == free.title }.parent as android.view.View).performClick()
        awaitMain { shadowOf(grammar.requireActivity()).peekNextStartedActivity() != null }
        // nextStartedActivity takes this intent, so the later waits on the same activity see only
        // new starts.
        assertEquals(free.id, LessonActivityArgs.fromBundle(shadowOf(grammar.requireActivity()).nextStartedActivity.extras!!).lessonArguments.lessonId)
        // The header's search row opens the search screen in the dashboard's nav host.
        header()!!.performClick()

        // The Practice fragment's parent is the dashboard's nav host, where the search screen
        // becomes primary.
        val host = practice.parentFragment as NavHostFragment
        awaitMain { host.childFragmentManager.primaryNavigationFragment is SearchLessonsFragment }
        val search = host.childFragmentManager.primaryNavigationFragment as SearchLessonsFragment
        awaitMain { search.view != null }
        search.binding.searchInput.setText("pr")
        // A two-letter query shows only the empty-search hint row.
        awaitMain { search.binding.lessonsRecycler.rows().map { it.text.toString() } == listOf(search.getString(R.string.practice_search_empty_hint)) }
        // The query keeps its trailing space.
        search.binding.searchInput.setText("present ")
        awaitMain(message = { search.binding.lessonsRecycler.rows().map { it.text }.toString() }) {
            // Waits on the view model's list until it holds a lesson item.
            search.viewModel.listItems.value.any { it is learn.LearnUiState.LessonItem }
        }
        val list = search.binding.lessonsRecycler
        // A free user's locked lesson opens the sales page of locked content.
        val locked = search.viewModel.listItems.value.filterIsInstance<learn.LearnUiState.LessonItem>().first { it.isLocked }
        // A locked row's text is the lesson's title, a space and a suffix.
        awaitMain { list.rows().any { it.text.toString() == locked.title + " \uD83D\uDD12" } }
        (list.rows().first { it.text.toString() == locked.title + " \uD83D\uDD12" }.parent as android.view.View).performClick()
        awaitMain { shadowOf(search.requireActivity()).peekNextStartedActivity() != null }
        val sales = shadowOf(search.requireActivity()).nextStartedActivity
        // The locked lesson starts ShopActivity, named here by its class string.
        assertEquals("com.belriria.student.feature.billing.parent.ShopActivity", sales.component?.className)
        // The start destination extra must equal a Sales destination that fetches the offer for
        // the LOCKED_CONTENT position.
        assertEquals(
            com.belriria.student.feature.billing.parent.ShopActivityStartDestination.Sales(
                com.belriria.student.model.billing.sales.SalesMode.FetchByPosition(com.belriria.student.model.billing.sales.SalesPosition.LOCKED_CONTENT)
            ),
            sales.getSerializableExtra("startDestination"),
        )

        val unlocked = search.viewModel.listItems.value.filterIsInstance<learn.LearnUiState.LessonItem>().first { !it.isLocked }
        // The adapter diffs each list off the main thread: the scroll is asked for until the row is shown.
        awaitMain(message = { list.rows().map { it.text }.toString() }) {
            // The scroll target is the unlocked item's index in the view model's list.
            list.scrollToPosition(search.viewModel.listItems.value.indexOf(unlocked))
            list.rows().any { it.text.toString() == unlocked.title }
        }
        (list.rows().first { it.text.toString() == unlocked.title }.parent as android.view.View).performClick()
        awaitMain { shadowOf(search.requireActivity()).peekNextStartedActivity() != null }
        val opened = shadowOf(search.requireActivity()).nextStartedActivity
        // The unlocked lesson opens the lesson player with its own id.
        assertEquals("com.belriria.student.feature.dashboard.learning.lesson.LessonActivity", opened.component?.className)
        assertEquals(unlocked.id, LessonActivityArgs.fromBundle(opened.extras!!).lessonArguments.lessonId)
    }
}
