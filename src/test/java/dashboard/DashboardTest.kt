package dashboard

import android.content.Intent
import android.net.Uri
import backend.BillingRoutes
import android.os.Bundle
import android.view.View
import androidx.databinding.OnRebindCallback
import androidx.databinding.ViewDataBinding
import shopclass.buyInTheShopItOpened
import shopclass.tap
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.children
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.belriria.student.R
import com.belriria.student.feature.dashboard.DashboardActivity
import com.belriria.student.feature.dashboard.language_chooser.LanguageChooserFragment
import com.belriria.student.feature.dashboard.learn.LearnFragment
import com.belriria.student.feature.dashboard.level_chooser.LevelChooserFragment
import com.belriria.student.feature.dashboard.level_chooser.LevelChooserMode
import com.belriria.student.feature.dashboard.level_chooser.title
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.model.core.CourseRes
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.SourceLanguage
import com.belriria.student.model.core.TargetLanguage
import com.belriria.student.model.user.resolveTargetLanguage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import app.lesson.coroutines.LessonActivityArgs
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import learn.LearnUiState
import learn.LessonCategory
import level.CurrentLevelMapper
import n9.ChoiceItem
import n9.ItemState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import user.UserTestSupport
import user.await

/** B35, A39, A40, A38, A42, A41, A43: a signed-in user goes from the launcher to the dashboard's Learn tab, and changes course and level; Learn follows the user's Pro state. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest : UserTestSupport() {
    private lateinit var dashboard: DashboardActivity

    private fun shown(): Fragment? =
        (dashboard.supportFragmentManager.findFragmentById(R.id.dashboard_nav_host) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    private fun learn() = shown() as LearnFragment

    private fun sections() = learn().viewModel.sectionIndicators.value.map { it.text }

    /** Signs in (English, its [course], from German, [level]), starts the launcher and follows it to the dashboard. */
    private fun start(level: Int, link: String? = null, course: CourseRes = CourseRes.EN) {
        runBlocking {
            val signedIn = user.authenticator.loginAsTrial(null, true, true, false, false).first()
            val english = resolveTargetLanguage(false, false, false, course.code, 0)!!
            user.userRepository.changeLanguagesWithLevel(english, SourceLanguage(LanguageRes.DE), level).first()
            user.userRepository.saveUserSession(user.userRepository.getCurrentUser().copy(hasSeenOnboarding = true, currentLevel = level))
            backendCall("POST", "lessons/1/progress?progress=100", signedIn.token)
        }
        launch(link)
    }

    /** Starts the launcher (opened by [link], if any) and follows it to the dashboard. */
    private fun launch(link: String?) {
        val launcher = Robolectric.buildActivity(OnboardingActivity::class.java, Intent(Intent.ACTION_VIEW, link?.let(Uri::parse))).setup().get()
        await { shadowOf(launcher).peekNextStartedActivity() != null }
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, intent.component?.className)
        assertTrue(launcher.isFinishing)
        dashboard = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
        assertEquals(R.id.learnFragment, dashboard.navController.currentDestination?.id)
    }

    private fun lessons() = learn().viewModel.levelContentItems.value.filterIsInstance<LearnUiState.LessonItem>()

    /** Taps [lesson]'s row (shown and enabled): the screen it starts. */
    private fun tap(lesson: LearnUiState.LessonItem): Intent {
        val list = learn().binding.learnList
        val position = learn().viewModel.levelContentItems.value.indexOf(lesson)
        list.scrollToPosition(position)
        await { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.tap()
        await { shadowOf(dashboard).peekNextStartedActivity() != null }
        return shadowOf(dashboard).nextStartedActivity
    }

    /** A40/A41: once the user is Pro, the open Learn lists the free user's locked [lesson] unlocked, and a tap opens it. */
    private fun awaitUnlocked(lesson: String) {
        await { lessons().isNotEmpty() && lessons().none { it.isLocked } }
        val item = lessons().single { it.title == lesson }
        assertEquals(LessonActivity::class.java.name, tap(item).component?.className)
        val row = learn().binding.learnList.findViewHolderForAdapterPosition(learn().viewModel.levelContentItems.value.indexOf(item))
        assertEquals(lesson, (row!!.itemView as TextView).text.toString())
    }

    @Test
    fun signedInUserReachesTheLearnTabFromTheLauncherAndSeesTheLevel() {
        start(level = 1)
        await { lessons().size == 20 && learn().binding.tabLayout.tabCount == 4 }
        assertEquals(listOf("Greetings", "Family", "Food", "Daily life"), sections())
        val list = learn().binding.learnList
        await { list.childCount > 0 && learn().binding.lessonTitle.text.isNotEmpty() }
        assertEquals("Beginner", learn().binding.lessonTitle.text.toString())
        val rows = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        assertTrue(rows.toString(), rows.any { it.startsWith(lessons().first().title) })

        // a tap on a free lesson opens the lesson player, on a locked one (a free user) the sales page
        val free = tap(lessons().first { !it.isLocked })
        assertEquals(LessonActivity::class.java.name, free.component?.className)
        assertEquals(lessons().first { !it.isLocked }.id, LessonActivityArgs.fromBundle(free.extras!!).lessonArguments.lessonId)
        val locked = tap(lessons().first { it.isLocked && it.category == LessonCategory.GRAMMAR })
        assertEquals("com.belriria.student.feature.billing.parent.ShopActivity", locked.component?.className)
        assertEquals(
            ShopActivityStartDestination.Sales(SalesMode.FetchByPosition(SalesPosition.LOCKED_CONTENT)),
            locked.getSerializableExtra("startDestination"),
        )
        // the free-time row opens the shop
        val timer = learn().viewModel.levelContentItems.value.indexOfFirst { it is LearnUiState.TimerItem }
        list.scrollToPosition(timer)
        await { list.findViewHolderForAdapterPosition(timer) != null }
        list.findViewHolderForAdapterPosition(timer)!!.itemView.performClick()
        await { shadowOf(dashboard).peekNextStartedActivity() != null }
        assertEquals(ShopActivityStartDestination.Shop, shadowOf(dashboard).nextStartedActivity.getSerializableExtra("startDestination"))
    }

    @Test
    fun aLevelZeroUserSeesTheFirstLevel() {
        start(level = 0)
        await { learn().viewModel.currentLevelInfo.value?.level == 0 && learn().binding.lessonTitle.text.isNotEmpty() }
        assertEquals("Starter", learn().binding.lessonTitle.text.toString())
    }

    /** B35: once a new Starter user's level has loaded, Learn's header shows it, and Start opens the level's next lesson. */
    @Test
    fun aLoadedLevelShowsItsHeaderAndStartOpensItsNextLesson() {
        start(level = 0)
        val binding = learn().binding
        await { binding.lessonTitle.isShown && binding.lessonTitle.text == "Starter" && learn().viewModel.levelContentItems.value.any { it is LearnUiState.LessonItem } }
        assertEquals(listOf("0 / 2", "2", "0"), listOf(binding.progressTicker.text + binding.lessonCount.text, binding.totalTicker.text, binding.timerTicker.text))
        assertTrue(binding.progressTicker.isShown && binding.totalTicker.isShown && binding.timerTicker.isShown && !binding.islandAlertView.isShown)
        assertTrue(binding.startButton.isShown && binding.startButton.isEnabled)
        binding.startButton.performClick()
        await { shadowOf(dashboard).peekNextStartedActivity() != null }
        assertEquals(61L, LessonActivityArgs.fromBundle(shadowOf(dashboard).nextStartedActivity.extras!!).lessonArguments.lessonId)
    }

    /** B35: an unfinished level's next button only loads the level again; its header is hidden while it loads. */
    @Test
    fun anUnfinishedLevelsNextButtonReloadsTheLevelWithItsHeaderHiddenMeanwhile() {
        start(level = 0)
        val binding = learn().binding
        await { binding.lessonTitle.isShown }
        // (loading, header shown) at each binding pass
        val passes = mutableListOf<Pair<Boolean, Boolean>>()
        val loading = learn().viewModel.isLevelLoading
        binding.addOnRebindCallback(object : OnRebindCallback<ViewDataBinding>() {
            override fun onBound(bound: ViewDataBinding) { passes += loading.value to binding.lessonTitle.isShown }
        })
        assertTrue(binding.nextButton.isShown && binding.nextButton.isEnabled)
        binding.nextButton.performClick()
        await { (true to false) in passes && passes.last() == (false to true) && binding.lessonTitle.text == "Starter" }
        assertTrue(backendCall("GET", "api/user", runBlocking { user.userRepository.getCurrentUser() }.token).contains("\"currentLevel\":0"))
    }

    /** Learn's title is the app's name of the user's level, and the kids level (a kids user's) has lessons. */
    @Test
    fun learnNamesTheLevelAsTheAppDoesAndAKidsUserSeesLessons() {
        for (level in listOf(4, -1)) {
            start(level)
            await { learn().viewModel.levelContentItems.value.any { it is LearnUiState.LessonItem } && learn().binding.lessonTitle.text.isNotEmpty() }
            assertEquals(app.getString(CurrentLevelMapper.fromLevel(level).title), learn().binding.lessonTitle.text.toString())
        }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }

    /** The level chooser's rows, once it is open. */
    private fun levelRows() = ((shown() as? LevelChooserFragment)?.view as? ViewGroup)
        ?.let { ((it.getChildAt(0) as ScrollView).getChildAt(0) as ViewGroup).children.map { it as TextView }.toList() }.orEmpty()

    /** Opens the level chooser (the profile opens it so), taps the row [name] and goes on: the rows' names. */
    private fun chooseLevel(name: String): List<String> {
        dashboard.navController.navigate(R.id.levelChooserFragment, Bundle().apply { putSerializable("mode", LevelChooserMode.ChangeLevel(false)) })
        await { levelRows().any { it.isSelected } }
        val names = levelRows().map { it.text.toString() }
        levelRows().first { it.text == name }.performClick()
        await { levelRows().single { it.isSelected }.text == name }
        shown()!!.requireView().requireViewById<TextView>(R.id.chooser_next).performClick()
        return names
    }

    /** A42 for a specialised course: the chooser lists the course's modules (the wizard's levels), and a tapped one becomes the level. */
    @Test
    fun aSpecialisedCourseUserChangesLevelAmongItsModules() {
        start(level = 6, course = CourseRes.EN_SP_BUSINESS)
        assertEquals(listOf("Intermediate", "Advanced"), chooseLevel("Intermediate"))
        await { shown() is LearnFragment && sections().firstOrNull() == "Work abroad" }
        assertTrue(backendCall("GET", "api/user", runBlocking { user.userRepository.getCurrentUser() }.token).contains("\"currentLevel\":4"))
        // opened again, the chooser has the user's Intermediate selected
        dashboard.navController.navigate(R.id.levelChooserFragment, Bundle().apply { putSerializable("mode", LevelChooserMode.ChangeLevel(false)) })
        await { levelRows().singleOrNull { it.isSelected }?.text == "Intermediate" }
    }

    /** A42: each level the app names has lessons; a level-9 user picks level 7 in the chooser and Learn shows its lessons. */
    @Test
    fun eachLevelHasLessonsAndALevelNineUserPicksLevelSeven() {
        for (level in CurrentLevelMapper.entries) assertTrue(runBlocking { app.component.learn.contentRepository.getSkeleton(level.level).first() }.isNotEmpty())
        start(level = 9)
        chooseLevel("Proficient")
        await { shown() is LearnFragment && sections() == listOf("Nuance") && learn().binding.lessonTitle.text == "Proficient" }
        assertEquals(listOf("Fine shades"), learn().viewModel.levelContentItems.value.filterIsInstance<LearnUiState.LessonItem>().map { it.title })
    }

    @Test
    fun theLevelAndLanguageChoosersChangeWhatLearnShows() {
        start(level = 3)
        await { sections().firstOrNull() == "Media" }

        // the level chooser (the profile opens it so): level 2, Continue, back to Learn at level 2
        dashboard.navController.navigate(R.id.levelChooserFragment, Bundle().apply { putSerializable("mode", LevelChooserMode.ChangeLevel(false)) })
        await { (shown() as? LevelChooserFragment)?.viewModel?.items?.value?.any { it.state == ItemState.SELECTED } == true }
        val levels = shown() as LevelChooserFragment
        levels.viewModel.onItemClicked(levels.viewModel.items.value.first { it.level == 2 })
        await { levels.viewModel.items.value.single { it.state == ItemState.SELECTED }.level == 2 }
        levels.requireView().requireViewById<TextView>(R.id.chooser_next).performClick()
        await { shown() is LearnFragment && sections().firstOrNull() == "Travel" }

        // the language icon: English, its general course, then Hungarian as the source language
        learn().binding.languageIcon.performClick()
        fun chooser() = shown() as? LanguageChooserFragment
        fun choose(choice: (ChoiceItem) -> Boolean) {
            // rows are chosen once the user's progress is known
            val pick = { item: ChoiceItem -> !item.isNewLanguage && choice(item) }
            await { chooser()?.viewModel?.listItems?.value?.any { it is ChoiceItem && pick(it) } == true }
            val chooser = chooser()!!
            chooser.viewModel.selectLanguage(chooser.viewModel.listItems.value.first { it is ChoiceItem && pick(it) })
            chooser.requireView().requireViewById<TextView>(R.id.chooser_next).performClick()
        }
        choose { (it.language as? TargetLanguage)?.parentLanguageRes == LanguageRes.EN }
        choose { it.course?.courseRes == CourseRes.EN }
        choose { (it.language as? SourceLanguage)?.languageRes == LanguageRes.HU }
        await { shown() is LearnFragment && sections().firstOrNull() == "Travel" }
        assertEquals("hu", runBlocking { user.userRepository.getCurrentUser() }.sourceLanguage!!.code)
    }

    @Test
    fun aPromotionLinksCodeIsRedeemedOnLearnAndAWrongCodeShowsTheFailure() {
        BillingRoutes.of(backend).addPromotionCode("PRO30", 30)
        fun dialogShows(message: String) = ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text.toString() == message }

        start(level = 1, link = "belriria://promotion-code/WRONG")
        await { dialogShows("Unknown promotion code") }

        awaitTimer(shown = true)
        val locked = lessons().first { it.isLocked }.title
        launch("belriria://promotion-code/PRO30")
        await { dialogShows(app.getString(R.string.learn_promotion_code_redeemed)) }
        val token = runBlocking { user.userRepository.getCurrentUser() }.token
        assertTrue(backendCall("GET", "api/user", token).contains("\"code\":\"PRO30\""))
        // The PRO coupon made the user Pro: Learn drops its timer and its locks.
        awaitTimer(shown = false)
        awaitUnlocked(locked)
    }

    /** Until Learn's free learning time shows (its box with the day's ten minutes, and its row), or none does. */
    private fun awaitTimer(shown: Boolean) = await {
        val timer = learn().binding.timerBinding
        timer.root.isShown == shown && (timer.timeText.text.toString() == "10:00") == shown &&
            learn().viewModel.levelContentItems.value.any { it is LearnUiState.TimerItem } == shown
    }

    @Test
    fun anApprovedPurchaseFromLearnsTimerDropsTheTimer() {
        start(level = 1)
        awaitTimer(shown = true)
        val locked = lessons().first { it.isLocked }.title
        // the free-time row opens the shop, where an approved purchase is paid
        val timer = learn().viewModel.levelContentItems.value.indexOfFirst { it is LearnUiState.TimerItem }
        val list = learn().binding.learnList
        list.scrollToPosition(timer)
        await { list.findViewHolderForAdapterPosition(timer) != null }
        // the list's last row, the free-time row, in view: the top timer box hides
        await { !learn().binding.timerBinding.root.isShown }
        list.findViewHolderForAdapterPosition(timer)!!.itemView.performClick()
        val offer = dashboard.buyInTheShopItOpened()
        awaitTimer(shown = false)
        awaitUnlocked(locked)
        // A43: the Profile's Pro details manage the bought subscription in the store
        val bought = offer.viewModel.getSelectedProduct().value!!.storeId
        dashboard.requireViewById<BottomNavigationView>(R.id.dashboard_bottom_nav).selectedItemId = R.id.profileFragment
        for (id in listOf(R.id.profile_settings, R.id.settings_pro_details, R.id.pro_details_manage)) {
            await { shown()?.view?.findViewById<View>(id)?.isShown == true }
            shown()!!.requireView().requireViewById<View>(id).tap()
        }
        await { shadowOf(dashboard).peekNextStartedActivity() != null }
        assertTrue(shadowOf(dashboard).nextStartedActivity.dataString!!.contains("sku=$bought&"))
    }
}
