package user.onboarding

import android.os.Looper
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.feature.onboarding.OnboardingActivity.Screen
import com.belriria.student.feature.onboarding.onboarding_item.OnboardingItemViewModelImpl
import com.belriria.student.model.core.CourseRes
import com.belriria.student.model.core.LessonType
import com.belriria.student.feature.onboarding.story_intro.ElmeNiaFragment
import com.belriria.student.feature.onboarding.story_intro.ElmeNiaStage
import com.belriria.student.feature.onboarding.study_plan.StudyPlanFragment
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.SourceLanguage
import com.belriria.student.model.core.TargetLanguage
import com.google.gson.JsonParser
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import level.CurrentLevelMapper
import n9.ChoiceItem
import n9.LevelItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import user.UserTestSupport

/** A28: the language wizard, target language → course → source language → level, from the launcher; B22: then the story intro. */
@RunWith(RobolectricTestRunner::class)
class WizardTest : UserTestSupport() {

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun signedInWizard(): Pair<OnboardingActivity, OnboardingItemViewModelImpl> {
        runBlocking { user.authenticator.loginAsTrial(null, true, true, false, true).first() }
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        await { activity.screen == Screen.LANGUAGE_WIZARD && activity.wizard.items.value.size > 1 }
        return activity to activity.wizard
    }

    private fun OnboardingActivity.page() =
        (supportFragmentManager.findFragmentById(com.belriria.student.R.id.onboarding_nav_host) as androidx.navigation.fragment.NavHostFragment).childFragmentManager.fragments.lastOrNull()

    private fun OnboardingItemViewModelImpl.pick(match: (ChoiceItem) -> Boolean) {
        await { items.value.any { it is ChoiceItem && match(it) } }
        onItemClicked(items.value.first { it is ChoiceItem && match(it) })
        await { selectedItem.value != null }
        onContinueButtonClicked()
    }

    @Test
    fun newUserPicksLanguageCourseSourceAndLevel() {
        val (activity, wizard) = signedInWizard()
        wizard.pick { (it.language as? TargetLanguage)?.parentLanguageRes == LanguageRes.EN }
        wizard.pick { it.course?.courseRes == CourseRes.EN }
        wizard.pick { (it.language as? SourceLanguage)?.languageRes == LanguageRes.HU }
        await { wizard.items.value.any { it is LevelItem } }
        wizard.onItemClicked(wizard.items.value.first { it is LevelItem && it.level == CurrentLevelMapper.LEVEL_2 })
        wizard.onContinueButtonClicked()
        // B22: the wizard's end opens the story intro; a learner with a level is led into the placement test.
        for (stage in listOf(ElmeNiaStage.FIRST, ElmeNiaStage.SECOND, ElmeNiaStage.THIRD, ElmeNiaStage.PLACEMENT_TEST)) {
            await { (activity.page() as? ElmeNiaFragment)?.takeIf { it.view != null }?.navArgs?.stage == stage }
            (activity.page() as ElmeNiaFragment).binding.loadingButton.root.performClick()
        }
        await { activity.page() is StudyPlanFragment }
        @Suppress("DEPRECATION")
        assertEquals(LessonType.PLACEMENT_TEST, activity.page()!!.requireArguments().getSerializable("lessonType"))

        val stored = runBlocking { user.userRepository.getCurrentUser() }
        assertEquals(CourseRes.EN, stored.targetLanguage!!.course!!.courseRes)
        assertEquals(LanguageRes.HU, stored.sourceLanguage!!.languageRes)
        val backendUser = JsonParser.parseString(backendCall("GET", "api/user", stored.token)).asJsonObject["user"].asJsonObject
        assertEquals(2, backendUser["currentLevel"].asInt)
    }

    @Test
    fun kidsCourseSkipsTheLevelStep() {
        val (activity, wizard) = signedInWizard()
        wizard.pick { (it.language as? TargetLanguage)?.parentLanguageRes == LanguageRes.EN }
        wizard.pick { it.course?.courseRes == CourseRes.EN_KIDS }
        wizard.pick { (it.language as? SourceLanguage)?.languageRes == LanguageRes.HU }
        await { activity.page() is ElmeNiaFragment }
        val stored = runBlocking { user.userRepository.fetchCurrentUser().first() }
        assertEquals(-1, stored.currentLevel)
        assertTrue(stored.targetLanguage!!.isKidsCourse)
    }
}
