/*
 * Tests the flash-card view models without their views. A single card plays its recording when it
 * is current and auto playback is on, stops audio when another card becomes current, loads its
 * translation, and shows the like tooltip under user-settings flags. The pager emits its
 * navigation actions in order and returns the favourite states at the end. Actions are collected
 * on a main-dispatcher scope that tearDown cancels before closing the support object.
 */
package flashcard

import android.content.Context
import api.UserApi
import app.expression.ExpressionRepositoryImpl
import datetime.SystemDateTimeProvider
import audioplayer.AudioPlayerViewModelImpl
import audioplayer.MediaAudioPlayer
import audioplayer.SlowAudioPlaybackStrategyImpl
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardsPagerAction
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardsPagerViewModelImpl
import com.belriria.student.model.learning.exercise.Audio
import com.belriria.student.model.learning.expression.Expression
import com.belriria.student.network.ApiClient
import crash.LogCrashReporter
import exercise.ExerciseTestSupport
import expression.ExpressionViewModelImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import usersettings.LessonIntroType
import usersettings.UserSettingsRepositoryImpl
import vibration.VibrationPattern

@RunWith(RobolectricTestRunner::class)
class FlashCardViewModelTest {
    private val support = ExerciseTestSupport()
    /**
     * With a SupervisorJob, one failing collector does not cancel the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val hello = Expression(1, "hello", "hallo", Audio(support.backend.url() + "audio/hello.mp3"))
    private val goodbye = Expression(2, "goodbye", "auf Wiedersehen", Audio(support.backend.url() + "audio/goodbye.mp3"))
    /**
     * User settings are kept in their own preferences file, and the API client sends no token.
     */
    private val userSettings = UserSettingsRepositoryImpl(
        RuntimeEnvironment.getApplication().getSharedPreferences("user-settings", Context.MODE_PRIVATE),
        UserApi(ApiClient(support.backend.url(), { null })),
    )

    @After
    fun tearDown() {
        scope.cancel()
        support.close()
    }

    /**
     * Builds a separate card with its own player, begins collecting actions before showing hello
     * so early actions are kept, and returns once the model holds hello.
     */
    private fun card(): Pair<FlashCardViewModelImpl, MutableList<FlashCardAction>> {
        val player = AudioPlayerViewModelImpl(LogCrashReporter(), support.userRepository, MediaAudioPlayer(), support.vibrator)
        val viewModel = FlashCardViewModelImpl(
            LogCrashReporter(), support.userRepository, player, ExpressionViewModelImpl(player), support.appSettingsRepository,
            SlowAudioPlaybackStrategyImpl(userSettings), userSettings, MediaAudioPlayer(),
        )
        val actions = mutableListOf<FlashCardAction>()
        scope.launch { viewModel.actions.collect { actions += it } }
        viewModel.showExpression(hello, true)
        support.awaitUntil("card") { viewModel.flashCardModel.value?.expression == hello }
        return viewModel to actions
    }

    @Test
    fun theCurrentCardPlaysItsRecordingOnlyWithAutoPlaybackOn() {
        val (viewModel, actions) = card()
        // With 1, which is hello's id, the card is expected to start playing hello's recording.
        viewModel.checkIfFlashCardLikeTooltipShouldBeShown(1, false)
        support.awaitUntil("autoplay") { viewModel.playerState.value.audio == hello.audio }

        // The setting is stored in the shared app settings repository, so the next card built sees
        // auto playback off.
        runBlocking { support.appSettingsRepository.setAutoPlaybackEnabled(false) }
        val (quiet, _) = card()
        quiet.checkIfFlashCardLikeTooltipShouldBeShown(1, false)
        // An always-true condition runs a single polling round, letting pending work finish before
        // the null check.
        support.awaitUntil { true }
        assertNull(quiet.playerState.value.audio)

        // With 2 the first card must emit exactly one action, StopAudio, and nothing else.
        viewModel.checkIfFlashCardLikeTooltipShouldBeShown(2, false)
        support.awaitUntil("stop") { actions == listOf(FlashCardAction.StopAudio) }
        viewModel.loadTranslation()
        support.awaitUntil("translation") { viewModel.translation.value == "hallo" }
    }

    @Test
    fun theLikeTooltipShowsOnceForUsersOfVersionFive() {
        // The tooltip requires this flag on the user.
        runBlocking { userSettings.set(LessonIntroType.REGISTERED_WITH_AT_LEAST_APP_VERSION_5, true) }
        val (viewModel, actions) = card()
        viewModel.checkIfFlashCardLikeTooltipShouldBeShown(1, true)
        support.awaitUntil("tooltip") { FlashCardAction.ShowLikeTooltip in actions }
        // Once FLASHCARD_LIKE_TOOLTIP_SHOWN is set, a newly built card emits no actions at all.
        runBlocking { userSettings.set(LessonIntroType.FLASHCARD_LIKE_TOOLTIP_SHOWN, true) }
        val (again, actionsAgain) = card()
        again.checkIfFlashCardLikeTooltipShouldBeShown(1, true)
        support.awaitUntil { true }
        assertEquals(emptyList<FlashCardAction>(), actionsAgain)
    }

    @Test
    fun pagerGoesThroughTheCardsThenReturnsTheFavourites() {
        // The last constructor argument is a lambda that returns false for every call.
        val pager = FlashCardsPagerViewModelImpl(LogCrashReporter(), support.userRepository, MediaAudioPlayer(), support.vibrator,
            ExpressionRepositoryImpl(ApiClient(support.backend.url(), { null }), SystemDateTimeProvider(), { false }))
        val actions = mutableListOf<FlashCardsPagerAction>()
        scope.launch { pager.actionsFlow.collect { actions += it } }
        // Collecting these flows keeps currentExpressionId and isLastPage up to date.
        support.collect(pager.currentExpressionId, pager.isLastPage)
        pager.showExpressions(listOf(hello, goodbye))
        support.awaitUntil("cards") { pager.expressions.value.size == 2 }
        pager.selectPage(0)
        // Selecting page 0 and pressing next gives two actions: the notice for id 1 and the move
        // on from 1.
        pager.onNextButtonClicked()
        support.awaitUntil("next") { actions.size == 2 }
        pager.selectPage(1)
        // Passing a copy with isFavourite true marks goodbye as a favourite.
        pager.toggleFavourite(goodbye.copy(isFavourite = true))
        support.awaitUntil("last page") { pager.isLastPage.value }
        // On the last page, next returns the finished result instead of moving on.
        pager.onNextButtonClicked()
        support.awaitUntil("finished") { actions.size == 4 }
        assertEquals(
            listOf(
                FlashCardsPagerAction.NotifyParentAboutCurrentExpression(1), FlashCardsPagerAction.NavigateToNextFlashcard(1),
                FlashCardsPagerAction.NotifyParentAboutCurrentExpression(2), FlashCardsPagerAction.ReturnFinishedResult,
            ),
            actions,
        )
        // hello keeps its default false, and goodbye is true from the toggle.
        assertEquals(mapOf(1L to false, 2L to true), pager.getFavouriteState().states)
        pager.showNext()
        // Only showNext's CLICK was recorded, so none of the earlier calls vibrated.
        assertEquals(listOf(VibrationPattern.CLICK), support.vibrations)
    }
}
