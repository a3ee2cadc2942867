/*
 * Drives the language chooser view model as a trial user learning English from German at level 1,
 * using UserTestSupport's repositories and a stub backend. Each test builds the view model with a
 * lambda returning "hu", collects its actions and sets a mode. It then waits on the main looper
 * until the rows have loaded, selects a row and presses Next. The first test checks that two Next
 * presses made before any choice lead to only one action. The second test walks from the course
 * type mode into the source language mode and reads the saved user back.
 */
package chooser

import com.belriria.student.feature.dashboard.language_chooser.LanguageChooserAction
import com.belriria.student.feature.dashboard.language_chooser.LanguageChooserMode
import com.belriria.student.feature.dashboard.language_chooser.LanguageChooserViewModelImpl
import com.belriria.student.model.core.CourseRes
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.SourceLanguage
import com.belriria.student.model.user.resolveTargetLanguage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import learn.awaitMain
import learn.collected
import n9.ChoiceItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import user.UserTestSupport
import usersettings.LessonIntroType

/** A38/B24: the course rows carry the user's progress; a chosen course goes on; Next saves the source language. */
@RunWith(RobolectricTestRunner::class)
class LanguageChooserTest : UserTestSupport() {

    @Test
    fun twoTapsOnNextBeforeAChoiceGoOnOnce() {
        runBlocking { user.authenticator.loginAsTrial(null, true, true, false, true).first() }
        // resolveTargetLanguage returns a nullable value, so the !! fails the test if the English
        // course code does not resolve.
        val english = resolveTargetLanguage(false, false, false, CourseRes.EN.code, 0)!!
        runBlocking { user.userRepository.changeLanguagesWithLevel(english, SourceLanguage(LanguageRes.DE), 1).first() }
        val vm = LanguageChooserViewModelImpl(
            app.component.crashReporter, user.userRepository, user.resourceProvider, user.appSettingsRepository,
            { "hu" }, user.analytics, app.component.exercise.vibrator, user.userSettingsRepository,
        )
        val actions = collected(vm.actions)
        // The course type mode is given English with its course cleared.
        vm.setMode(LanguageChooserMode.CourseTypeMode(english.copy(course = null)))
        // Waits until at least one row carries progress, so the list has loaded.
        awaitMain { vm.listItems.value.any { (it as ChoiceItem).progress != null } }
        vm.onNextButtonClicked()
        // Both Next presses come before any choice; the selection that follows is what leads to
        // the single action.
        vm.onNextButtonClicked()
        vm.selectLanguage(vm.listItems.value.map { it as ChoiceItem }.first { it.course!!.courseRes == CourseRes.EN_KIDS })
        // The test then waits 1.5 s of wall time, so that a late extra action would be collected
        // before the count.
        val settled = System.currentTimeMillis() + 1_500
        awaitMain { System.currentTimeMillis() > settled }
        // The message prints the collected actions if the count is wrong.
        assertEquals("$actions", 1, actions.size)
    }

    @Test
    fun chooseKidsCourseThenSourceLanguage() {
        runBlocking { user.authenticator.loginAsTrial(null, true, true, false, true).first() }
        val english = resolveTargetLanguage(false, false, false, CourseRes.EN.code, 0)!!
        runBlocking { user.userRepository.changeLanguagesWithLevel(english, SourceLanguage(LanguageRes.DE), 1).first() }
        // Progress 100 on lesson 1, posted with the stored user's token, gives the general course
        // the progress that its row shows as above zero and not new.
        backendCall("POST", "lessons/1/progress?progress=100", user.userDao.findById(100)!!.token)
        val vm = LanguageChooserViewModelImpl(
            app.component.crashReporter, user.userRepository, user.resourceProvider, user.appSettingsRepository,
            { "hu" }, user.analytics, app.component.exercise.vibrator, user.userSettingsRepository,
        )
        val actions = collected(vm.actions)
        val englishLanguage = english.copy(course = null)

        vm.setMode(LanguageChooserMode.CourseTypeMode(englishLanguage))
        awaitMain { vm.listItems.value.any { (it as ChoiceItem).progress != null } }
        val rows = vm.listItems.value.map { it as ChoiceItem }
        val general = rows.first { it.course!!.courseRes == CourseRes.EN }
        assertTrue(general.progress!!.progress > 0 && !general.progress!!.isNew)
        val kids = rows.first { it.course!!.courseRes == CourseRes.EN_KIDS }
        // The kids course has no progress, and selecting it makes the NavigateNext action report
        // that new lessons should be learned.
        assertEquals(null, kids.progress)

        vm.selectLanguage(kids)
        vm.onNextButtonClicked()
        awaitMain { actions.isNotEmpty() }
        // removeAt(0) empties the list, so the next wait sees only the source language step's
        // action.
        val next = actions.removeAt(0) as LanguageChooserAction.NavigateNext
        assertEquals(CourseRes.EN_KIDS, next.target.course!!.courseRes)
        assertTrue(next.shouldLearnNewLessons)

        // The source language mode receives the chosen target and is marked as a new language.
        vm.setMode(LanguageChooserMode.SourceLanguageMode(next.target, isNewLanguage = true))
        awaitMain { vm.listItems.value.any { ((it as ChoiceItem).language as? SourceLanguage)?.languageRes == LanguageRes.HU } }
        vm.selectLanguage(vm.listItems.value.first { ((it as ChoiceItem).language as SourceLanguage).languageRes == LanguageRes.HU })
        vm.onNextButtonClicked()
        awaitMain { actions.isNotEmpty() }
        assertEquals(LanguageChooserAction.NewLanguage(false), actions[0])
        runBlocking {
            // The user is fetched again after Next, so these checks read the saved source language
            // code, the level of -1 and the last-English-is-kids setting.
            val fetched = user.userRepository.fetchCurrentUser().first()
            assertEquals("hu", fetched.sourceLanguage!!.code)
            assertEquals(-1, fetched.currentLevel)
            assertTrue(user.userSettingsRepository.getBoolean(LessonIntroType.LAST_ENGLISH_IS_KIDS, false).first())
        }
    }
}
