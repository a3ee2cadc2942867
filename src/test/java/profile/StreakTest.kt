/*
 * Checks streaks end to end: the backend's day statuses and counts, StreakCalendarViewModelImpl's
 * two-week pages and retry, the week grouping and animation states, the home-screen widget, and
 * the lesson-result streak screen both through its view model and as a fragment. StreakApi takes a
 * supplier for the current day, so learnOn and learned record learning on chosen days by moving
 * that supplier before each recordLearningDay. View-model tests record flows on the main thread
 * and wait with awaitValue or awaitMain. Fragment tests add the screen to a bare activity and
 * click through its real buttons and dialogs.
 */
package profile

import android.appwidget.AppWidgetManager
import android.content.DialogInterface
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import android.widget.TextView
import app.streak.calendar.StreakAction
import app.streak.calendar.StreakCalendarViewModelImpl
import app.widget.streak.StreakWidgetProvider
import com.belriria.student.R
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination
import com.belriria.student.architecture.BelririaApplication
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.StreakDayItem
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.StreakSpacerItem
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.model.user.User
import com.belriria.student.network.ApiClient
import crash.LogCrashReporter
import java.time.DayOfWeek
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import lessonresult.streak.displayGroups
import lessonresult.streak.toStreakItems
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import streak.StreakApi
import user.repository.UserRepository
import availability.WidgetPinAvailabilityChecker
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import eventbus.AppEventBus
import lessonresult.streak.LessonResultStreakFragment
import lessonresult.streak.LessonResultStreakViewModelImpl
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog
import shopclass.messageText
import lessonresult.streak.StreakAction as ResultAction
import streakui.StatusItem
import usersettings.LessonIntroType
import streakui.AnimStateDisplayMode
import streakui.StreakDayStatus
import streakui.StreakGroupAnimation
import streakui.StreakSource

@RunWith(RobolectricTestRunner::class)
class StreakTest : ProfileTestSupport() {
    /**
     * The clock's date, used by tests that read the streak through the repository or the widget
     * rather than through api's supplier.
     */
    private val now = LocalDate.now()
    /**
     * The day that api reports as today; a fixed day keeps the backend test's expected statuses
     * independent of the clock.
     */
    private var today = LocalDate.parse("2026-12-15")
    /**
     * A getter, so each use builds a new StreakApi on the current backend whose supplier reads
     * today when it is called.
     */
    private val api get() = StreakApi(ApiClient(backend.url(), { null })) { today }

    /**
     * Records each day in turn as if it were today, then restores the fixed day, and returns the
     * streak from the last call; the !! fails if no day is given. The user is "5" unless one is
     * passed.
     */
    private fun learnOn(vararg days: String, userId: String = "5"): EarnedStreak = runBlocking {
        var streak: EarnedStreak? = null
        for (day in days) {
            today = LocalDate.parse(day)
            streak = api.recordLearningDay(userId)
        }
        today = LocalDate.parse("2026-12-15")
        streak!!
    }

    @Test
    fun theCalendarPagesBackAndForthThroughWeeksOfTheStreak() {
        val user = signIn()
        // Monday of the current ISO week.
        val monday = now.with(DayOfWeek.MONDAY)
        // Monday minus four weeks plus four days is the Friday of the week that starts four weeks
        // back.
        val old = monday.minusWeeks(4).plusDays(4)
        // That Friday, then three consecutive days ending today, gives a current streak of 3 with
        // the Friday as an older, broken run.
        learnOn(old.toString(), now.minusDays(2).toString(), now.minusDays(1).toString(), now.toString(), userId = user.id.toString())
        val viewModel = StreakCalendarViewModelImpl(LogCrashReporter(), userRepository)
        val actions = viewModel.actions.record()

        // The first page holds two groups, last week and this week, and its first cell is last
        // week's Monday, stored as an epoch-day index.
        val groups = viewModel.streakGroups.awaitValue { it.isNotEmpty() }
        assertEquals(2, groups.size)
        assertEquals(monday.minusWeeks(1).toEpochDay().toInt(), (groups[0].items[0] as StreakDayItem).dayIndex)
        assertEquals(3, viewModel.earnedStreak.value!!.currentStreak)
        assertTrue(viewModel.olderPageAvailable.awaitValue { it })
        assertFalse(viewModel.newerPageAvailable.value)

        viewModel.showOlderPage()
        // Each page covers two weeks: one step older starts three Mondays back, the next five
        // Mondays back, the page that holds the old Friday.
        viewModel.earnedStreak.awaitValue { it?.days?.first()?.date == monday.minusWeeks(3).toString() }
        viewModel.newerPageAvailable.awaitValue { it }
        viewModel.showOlderPage()
        val oldest = viewModel.earnedStreak.awaitValue { it?.days?.first()?.date == monday.minusWeeks(5).toString() }!!
        // That Friday was earned but is not part of the current streak, so it is EARNED_INACTIVE.
        assertEquals(StreakDayStatus.EARNED_INACTIVE, oldest.days.single { it.date == old.toString() }.status)
        viewModel.olderPageAvailable.awaitValue { !it }
        // The oldest page has nothing older, so showOlderPage leaves it in place and one
        // showNewerPage returns to the page three Mondays back.
        viewModel.showOlderPage()
        viewModel.showNewerPage()
        viewModel.earnedStreak.awaitValue { it?.days?.first()?.date == monday.minusWeeks(3).toString() }

        viewModel.closeCalendar()
        // Closing the calendar emits StreakAction.Calendar as the only action.
        awaitMain { actions == listOf(StreakAction.Calendar) }
    }

    @Test
    fun aFailedStreakPageIsFetchedAgainOnRetry() {
        signIn()
        var failures = 1
        // Delegates everything except fetchStreak; the post-decrement makes only the first call
        // fail, with the IOException thrown when its flow is collected.
        val offline = object : UserRepository by userRepository {
            override fun fetchStreak(gap: Int): Flow<EarnedStreak> =
                if (failures-- > 0) flow { throw java.io.IOException("offline") } else userRepository.fetchStreak(gap)
        }
        val viewModel = StreakCalendarViewModelImpl(LogCrashReporter(), offline)
        val errors = viewModel.errors.record()
        // streakGroups is collected as the screen would collect it while the first fetch fails.
        viewModel.streakGroups.record()
        awaitMain { errors.isNotEmpty() }
        // The retry fetches again, now through the real repository, and the streak arrives.
        errors.single().retry!!()
        viewModel.earnedStreak.awaitValue { it != null }
    }

    @Test
    fun theBackendCountsTheStreakItsMilestonesAndMissedDays() {
        // Relative to the fixed today T: T-5 is earned, T-4 is missed, T-3 to T-1 are earned, so
        // the current run is 3 even before T is learnt.
        learnOn("2026-12-10", "2026-12-12", "2026-12-13", "2026-12-14")
        val streak = runBlocking { api.fetchStreak("5", 0) }
        assertEquals(3, streak.currentStreak)
        val byDate = streak.days.associateBy { it.date }
        // T-5 is earned but cut off by the missed T-4, so it is EARNED_INACTIVE, while the run
        // from T-3 is EARNED_ACTIVE.
        assertEquals(StreakDayStatus.EARNED_INACTIVE, byDate.getValue("2026-12-10").status)
        assertEquals(StreakDayStatus.MISSED, byDate.getValue("2026-12-11").status)
        assertEquals(StreakDayStatus.EARNED_ACTIVE, byDate.getValue("2026-12-12").status)
        // T-1 completes three days in a row and carries the 3-day milestone.
        assertEquals("3-day streak", byDate.getValue("2026-12-14").milestone)
        assertEquals(StreakDayStatus.TODAY, byDate.getValue("2026-12-15").status)
        assertEquals(StreakDayStatus.FUTURE, byDate.getValue("2026-12-16").status)
        // Two days on, both T and T+1 are unlearnt, so the streak falls to 0.
        assertEquals(0, runBlocking { today = LocalDate.parse("2026-12-17"); api.fetchStreak("5", 0) }.currentStreak)
    }

    @Test
    fun daysAreGroupedInWeeksFromMondayAndTheNewestEarnedDayWaitsForTheAnimation() {
        // The first day as an epoch-day number; the spacer checks below show it falls on a
        // Thursday.
        val thursday = LocalDate.parse("2026-12-10").toEpochDay().toInt()
        val days = (0..4).map { StreakDayItem(thursday + it, "", StreakDayStatus.EARNED_ACTIVE, null) }
        // Five days from Thursday to Monday span two Monday-based weeks; each week is filled to
        // seven cells with spacers.
        val groups = days.displayGroups(StreakGroupAnimation.SNAP_TO_END, StreakSource.STREAK_CALENDAR)

        assertEquals(2, groups.size)
        // The first week is three spacers (Monday to Wednesday) then Thursday to Sunday; the
        // second is Monday then six spacers.
        assertEquals(listOf(true, true, true, false, false, false, false), groups[0].items.map { it is StreakSpacerItem })
        // Spacers keep their own day indexes: Thursday minus 3 is that week's Monday.
        assertEquals(thursday - 3, (groups[0].items[0] as StreakSpacerItem).dayIndex)
        assertEquals(listOf(false, true, true, true, true, true, true), groups[1].items.map { it is StreakSpacerItem })

        val streak = EarnedStreak(5, days, null, null, false, false)
        // In the initial animation state the newest earned day shows as TODAY, leaving 4 of the 5
        // EARNED_ACTIVE; the final state returns the days unchanged.
        assertEquals(StreakDayStatus.TODAY, streak.toStreakItems(AnimStateDisplayMode.ANIMATION_INITIAL_STATE).last().status)
        assertEquals(4, streak.toStreakItems(AnimStateDisplayMode.ANIMATION_INITIAL_STATE).count { it.status == StreakDayStatus.EARNED_ACTIVE })
        assertEquals(days, streak.toStreakItems(AnimStateDisplayMode.STATIC_FINAL_STATE))
    }

    @Test
    fun theWidgetShowsTheKeptStreakAndOpensTheApp() {
        val user = signIn()
        // Yesterday and today learnt by the signed-in user make a 2-day streak, fetched through
        // the repository before the widget is created.
        learnOn(now.minusDays(1).toString(), now.toString(), userId = user.id.toString())
        runBlocking { userRepository.fetchStreak(0).first() }

        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Robolectric's widget manager creates an instance of the provider with the given layout,
        // and getViewFor returns its inflated view.
        val id = widgets.createWidget(StreakWidgetProvider::class.java, R.layout.widget_streak)
        val view = widgets.getViewFor(id)

        assertEquals("2 days", view.findViewById<TextView>(R.id.streak_widget_length)!!.text.toString())
        assertEquals(app.getString(R.string.streak_widget_active), view.findViewById<TextView>(R.id.streak_widget_description)!!.text.toString())
        // Clicking the widget's background is expected to start OnboardingActivity.
        view.findViewById<android.view.View>(R.id.streak_widget_background)!!.performClick()
        val started = shadowOf(app as android.app.Application).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, started.component!!.className)
    }
}

@RunWith(RobolectricTestRunner::class)
class LessonResultStreakTest : ProfileTestSupport() {

    @Test
    fun theStreakCountsUpToTheMilestoneReachedTodayThenLeadsToTheIntroAndSales() {
        val user = signIn()
        val now = LocalDate.now()
        // This api gets no day supplier; the test expects its recording to fall on today, after
        // the two earlier days.
        val api = StreakApi(ApiClient(backend.url(), { null }))
        val streak = runBlocking {
            // Each earlier day is recorded through its own StreakApi whose supplier returns that
            // day.
            for (day in 2 downTo 1) StreakApi(ApiClient(backend.url(), { null })) { now.minusDays(day.toLong()) }.recordLearningDay(user.id.toString())
            // The third day completes a 3-day run, so the returned streak carries a milestone.
            api.recordLearningDay(user.id.toString())
        }
        val settings = app.component.user.userSettingsRepository
        val viewModel = LessonResultStreakViewModelImpl(
            LogCrashReporter(), userRepository, settings, app.component.lesson.vibrator,
            app.component.user.eventBus as AppEventBus, WidgetPinAvailabilityChecker(app),
        )
        // Recorded before setStreakData, so the single MilestoneIndex action is caught.
        val actions = viewModel.actions.record()
        // What the screen keeps collecting while it is shown.
        viewModel.milestoneUiState.record()
        viewModel.streakGroups.record()
        val mode = SalesMode.FetchByPosition(SalesPosition.LEVEL_UP)
        // A LEVEL_UP sales mode, so the primary button can lead to the offer once the intros are
        // done.
        viewModel.setStreakData(streak, mode)

        // Before the animation the counter shows 2, without today; startStreakAnim below moves it
        // to 3.
        assertEquals(2, viewModel.currentStreak.awaitValue { it == 2 })
        val milestoneDay = streak.days.single { it.milestone != null }
        val groups = viewModel.streakGroups.awaitValue { it.isNotEmpty() }
        awaitMain { actions.isNotEmpty() }
        // The one action names the group and item of the milestone cell, which is checked against
        // the milestone day's index.
        val position = actions.single() as ResultAction.MilestoneIndex
        assertEquals(milestoneDay.dayIndex, (groups[position.groupIndex].items[position.itemIndex] as StreakDayItem).dayIndex)
        // StatusItem's flags read as reached and playing: neither before the animation, playing
        // after it, reached after the fine print is tapped.
        assertEquals(StatusItem("3-day streak", false, false), viewModel.milestoneUiState.awaitValue { it != null })

        viewModel.startStreakAnim()
        assertEquals(3, viewModel.currentStreak.awaitValue { it == 3 })
        assertEquals(StatusItem("3-day streak", false, true), viewModel.milestoneUiState.awaitValue { it?.playAnimation == true })
        viewModel.onFinePrintClicked()
        assertEquals(StatusItem("3-day streak", true, false), viewModel.milestoneUiState.awaitValue { it?.isReached == true })

        viewModel.isStreakIntroNeeded.awaitValue { it }
        viewModel.onPrimaryButtonClicked()
        // While the streak intro is still needed, the primary button asks for it, carrying the
        // sales mode.
        awaitMain { actions.last() == ResultAction.ShowIntro(mode) }
        runBlocking {
            settings.set(LessonIntroType.STREAK_INTRO_SHOWN, true)
            settings.set(LessonIntroType.STREAK_WIDGET_INTRO_SHOWN, true)
        }
        // Once both intros are marked shown, both flags drop, and the button goes to the offer
        // instead.
        viewModel.isStreakWidgetIntroNeeded.awaitValue { !it }
        viewModel.isStreakIntroNeeded.awaitValue { !it }
        viewModel.onPrimaryButtonClicked()
        awaitMain { actions.last() == ResultAction.ShowSales(mode) }
        // Without a sales mode the button emits None.
        viewModel.setStreakData(streak, null)
        viewModel.onPrimaryButtonClicked()
        awaitMain { actions.last() == ResultAction.None }
    }

    /** Opens the streak screen of [streak] with the offer [salesMode], as the user's progress opens it. */
    private fun open(streak: EarnedStreak, salesMode: SalesMode? = null): LessonResultStreakFragment {
        val fragment = LessonResultStreakFragment()
        // A null sales mode is stored as is, which is open's default.
        fragment.arguments = bundleOf(LessonResultStreakFragment.ARG_STREAK to streak, LessonResultStreakFragment.ARG_SALES_MODE to salesMode)
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** The streak of [days] days in a row up to today, learnt by user [userId]. */
    private fun learned(userId: String, days: Long): EarnedStreak = runBlocking {
        (days - 1 downTo 0).map { StreakApi(ApiClient(backend.url(), { null })) { LocalDate.now().minusDays(it) }.recordLearningDay(userId) }.last()
    }

    private fun tap(button: View) {
        // Waits until the button can be pressed, because the screen may still be loading or
        // animating.
        awaitMain { button.isShown && button.isEnabled }
        button.performClick()
    }

    @Test
    fun aMilestoneReachedTodayLightsItsBannerAndAPlainDayShowsNone() {
        // User "1" learns three days, so the label reads 3 days and the milestone banner appears.
        val milestone = open(learned("1", 3))
        awaitMain { milestone.binding.labelRepetitions.text == "3 days in a row" }
        val banner = milestone.binding.milestoneItem.root as TextView
        awaitMain { banner.isShown && banner.text.toString() == "3-day streak" }

        // A separate user "2" with one day shows no banner, and the two streaks do not mix.
        val plain = open(learned("2", 1))
        awaitMain { plain.binding.labelRepetitions.text == "1 day in a row" }
        assertFalse(plain.binding.milestoneItem.root.isShown)
    }

    @Test
    fun theStreakIntroThenTheWidgetIntroShowOnceEachBeforeTheOffer() {
        val streak = learned("1", 1)
        val mode = SalesMode.FetchByPosition(SalesPosition.LEVEL_UP)
        val intros = mutableListOf<String>()
        // The same streak is opened three times: the first run shows the streak intro, the second
        // the widget intro, the third none, and every run ends by opening the offer.
        repeat(3) {
            val screen = open(streak, mode)
            val button = screen.binding.contentButton
            awaitMain { screen.binding.labelRepetitions.text == "1 day in a row" }
            tap(button)
            // The first tap turns the button into Continue; the second either finishes the screen
            // or opens an intro dialog.
            awaitMain { button.text.toString() == "Continue" }
            tap(button)
            awaitMain { screen.requireActivity().isFinishing || ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            // takeIf skips a dialog left from an earlier run that is no longer showing; pressing
            // the positive button moves on to the offer.
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { intro ->
                intros += intro.messageText()
                intro.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            awaitMain { screen.requireActivity().isFinishing }
            // Each run finishes by starting the shop with a Sales destination for the same mode.
            assertEquals(ShopActivityStartDestination.Sales(mode), shadowOf(screen.requireActivity()).nextStartedActivity.getSerializableExtra("startDestination"))
        }
        assertEquals(listOf(app.getString(R.string.streak_intro), app.getString(R.string.streak_widget_intro)), intros)
    }
}
