/*
 * Builds the study plan view model for a trial user whose target course each test chooses. It
 * checks what the header, pages, title and footer show after a finished lesson, what the start
 * button offers, and how a failed level update is retried. studyPlanFor does the login and course
 * setup before construction and keeps the four display flows collected, so tests can read their
 * values.
 */
package user.onboarding

import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import com.belriria.student.model.core.Course
import com.belriria.student.model.core.CourseRes
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.TargetLanguage
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import level.CurrentLevelMapper
import base.ErrorEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import user.repository.UserRepository
import onboarding.studyplan.StudyPlanAction
import onboarding.studyplan.StudyPlanAuth
import onboarding.studyplan.StudyPlanViewModelImpl
import onboarding.studyplan.studyPlanContentForCourse
import onboarding.studyplan.studyPlanContentForLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import user.UserTestSupport
import user.await

/** A32's rules: the plan's pages and header follow the course and the level; start offers the onboarding's sales first. */
@OptIn(DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class StudyPlanTest : UserTestSupport() {

    /**
     * The repository argument reaches only StudyPlanAuth. The view model and the setup always use
     * user.userRepository, so a wrapper changes only the auth side's calls.
     */
    private fun studyPlanFor(course: CourseRes, repository: UserRepository = user.userRepository): StudyPlanViewModelImpl {
        runBlocking {
            user.authenticator.loginAsTrial(null, true, true, false, true).first()
            user.userRepository.setTargetLanguage(TargetLanguage(LanguageRes.EN, emptyList(), false, Course(course)))
        }
        val viewModel = StudyPlanViewModelImpl(
            app.component.crashReporter, user.userRepository, app.component.billing.subscriptionRepository, user.analytics,
            user.resourceProvider, user.eventBus, StudyPlanAuth(repository, app.component.learn.contentRepository),
        )
        // Each display flow gets a collector that never ends, keeping it subscribed while tests
        // read its value.
        for (flow in listOf(viewModel.studyPlanHeader, viewModel.studyPlanContent, viewModel.studyPlanFooter, viewModel.studyPlanTitle)) {
            GlobalScope.launch(Dispatchers.Unconfined) { flow.collect {} }
        }
        return viewModel
    }

    @Test
    fun kidsCourseShowsTheKidsLevelSpecialCourseItsPagesAndModule() {
        val kids = studyPlanFor(CourseRes.EN_KIDS)
        // Finishing lesson 1 of the kids course gives the header LEVEL_MINUS_1 with isKids set,
        // and the language pages rather than the course pages.
        kids.onLessonFinished(1)
        // The header shows the kids level whatever the level; the pages follow the level itself.
        await { kids.studyPlanHeader.value.level == CurrentLevelMapper.LEVEL_MINUS_1 }
        assertEquals(studyPlanContentForLanguage, kids.studyPlanContent.value)
        assertTrue(kids.studyPlanHeader.value.isKids)

        val special = studyPlanFor(CourseRes.EN_SP_BUSINESS)
        // For the business special course, finishing lesson 2 gives the header LEVEL_4, the course
        // pages and the title for course 5 and later. The footer level is 2 and is not a
        // CurrentLevelMapper value.
        special.onLessonFinished(2)
        await { special.studyPlanHeader.value.level == CurrentLevelMapper.LEVEL_4 }
        assertEquals(studyPlanContentForCourse, special.studyPlanContent.value)
        assertEquals(special.studyPlanTitle.value!!.getTitleResId(), com.belriria.student.R.string.study_plan_course_title_5_and_later)
        assertEquals(2, special.studyPlanFooter.value.selectedLevel.level)
        assertTrue(special.studyPlanFooter.value.selectedLevel !is CurrentLevelMapper)
    }

    @Test
    fun startOffersTheSalesTheBackendGaveAFreeUser() {
        val plan = studyPlanFor(CourseRes.EN)
        val actions = java.util.Collections.synchronizedList(mutableListOf<StudyPlanAction>())
        GlobalScope.launch(Dispatchers.Unconfined) { plan.actions.collect { actions += it } }
        val offer = runBlocking { app.component.billing.subscriptionRepository.getSalesInfo(SalesPosition.ONBOARDING) }
        // Waits two seconds of wall time before the click, so the onboarding sales the view model
        // loads on its own are present. The action must then carry the same offer as preloaded.
        val loaded = System.currentTimeMillis() + 2_000
        await { System.currentTimeMillis() > loaded }
        plan.onStartStudyButtonClicked()
        await { actions.isNotEmpty() }
        assertEquals(StudyPlanAction.Sales(SalesMode.Preloaded(offer)), actions.single())
    }

    @Test
    fun aFailedLevelUpdateIsShownWithARetryThatSetsTheLevel() {
        var failures = 1
        // Every call goes to the real repository except updateLevel. Its first call returns a flow
        // that throws IOException, since failures goes from 1 to 0 on that call. Later calls see 0
        // > 0 as false and pass through.
        val offline = object : UserRepository by user.userRepository {
            override fun updateLevel(level: Int): Flow<Unit> =
                if (failures-- > 0) flow { throw java.io.IOException("offline") } else user.userRepository.updateLevel(level)
        }
        val plan = studyPlanFor(CourseRes.EN, offline)
        runBlocking { user.userRepository.saveUserSession(user.userRepository.getCurrentUser().copy(currentLevel = 1)) }
        val errors = java.util.Collections.synchronizedList(mutableListOf<ErrorEvent>())
        GlobalScope.launch(Dispatchers.Unconfined) { plan.errors.collect { errors += it } }
        // Starting from level 1, finishing lesson 2 fails once: an error is emitted, and both the
        // footer and the stored level stay at 1.
        plan.onLessonFinished(2)
        await { errors.isNotEmpty() && plan.studyPlanFooter.value.selectedLevel == CurrentLevelMapper.fromLevel(1) }
        assertEquals(1, runBlocking { user.userRepository.getCurrentUser() }.currentLevel)

        // The retry calls updateLevel again, which now passes through, so the footer and the
        // stored level both become 2.
        errors.single().retry!!()
        await { plan.studyPlanFooter.value.selectedLevel == CurrentLevelMapper.fromLevel(2) }
        assertEquals(2, runBlocking { user.userRepository.getCurrentUser() }.currentLevel)
    }
}
