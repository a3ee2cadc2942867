/*
 * Runs LevelChooserViewModelImpl over a logged-in trial account, set to ChangeLevel mode. Levels
 * reported through the content repository's onLevelChanged callback are recorded in changed. The
 * tests check which level rows are enabled and which is selected, that choosing a level and
 * continuing finishes the chooser and saves the level on the server, and that the placement test
 * opens as a lesson.
 */
package learn

import analytics.LogAnalytics
import com.belriria.student.feature.dashboard.level_chooser.LevelChooserAction
import com.belriria.student.feature.dashboard.level_chooser.LevelChooserMode
import com.belriria.student.feature.dashboard.level_chooser.LevelChooserViewModelImpl
import com.belriria.student.model.core.LessonType
import com.belriria.student.model.user.User
import com.belriria.student.network.ApiClient
import com.google.gson.JsonObject
import content.ContentRepositoryImpl
import crash.LogCrashReporter
import n9.HeaderItem
import n9.ItemState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vibration.VibrationPattern
import vibration.Vibrator

/** A42: the level chooser over a signed-in account of the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class LevelChooserTest {
    private val backend = Backend()
    private val changed = mutableListOf<Int>()
    /**
     * Field initialisers run in declaration order, so backend already exists when this login runs.
     * Every call through api then carries the token.
     */
    private val token = runBlocking {
        backend.api("").post<JsonObject>("api/auth/login", mapOf("provider" to "TRIAL", "deviceId" to "d1", "acceptTerms" to true))
            .get("token").asString
    }
    private val api = ApiClient(backend.server.url(), { token })

    /**
     * The mode is set inside apply, so no test ever uses the view model before its mode is set.
     */
    private fun viewModel(level: Int) = LevelChooserViewModelImpl(
        LogCrashReporter(), signedIn(MutableStateFlow(User(id = 1, currentLevel = level))),
        ContentRepositoryImpl(api, onLevelChanged = { changed += it }) { false }, LogAnalytics(),
        object : Vibrator { override fun vibrate(pattern: VibrationPattern) {} },
    ).apply { setMode(LevelChooserMode.ChangeLevel(isSetDefaultLevelNeeded = false)) }

    @After
    fun stop() = backend.close()

    @Test
    fun levelsUpToTheUsersAreOpenAndChoosingOneChangesIt() {
        val viewModel = viewModel(2)
        val actions = collected(viewModel.actions)
        val items = collected(viewModel.items)
        // The items list holds one entry per emission. The wait is for an entry that starts at
        // level 0 and has a selected row.
        awaitMain { items.lastOrNull()?.firstOrNull()?.level == 0 && items.last().any { it.state == ItemState.SELECTED } }
        val rows = items.last()
        // the kids level is left out; levels are enabled by their value: 0, 1 and 2
        assertEquals((0..9).toList(), rows.map(HeaderItem::level))
        // For a user on level 2, only levels 0, 1 and 2 are enabled.
        assertEquals(listOf(0, 1, 2), rows.filter { it.state != ItemState.DISABLED }.map(HeaderItem::level))
        assertEquals(2, rows.single { it.state == ItemState.SELECTED }.level)

        // A click on row 5, a disabled level, is followed by a click on row 1. The wait is for
        // level 1 to become the single selected row.
        viewModel.onItemClicked(rows[5])
        viewModel.onItemClicked(rows[1])
        awaitMain { items.last().single { it.state == ItemState.SELECTED }.level == 1 }
        viewModel.onContinueButtonClicked()
        awaitMain { actions.isNotEmpty() }
        assertEquals(LevelChooserAction.FinishLevelChooser, actions.single())
        assertEquals(listOf(1), changed)
        // Reads the account back from the server to confirm that the new level was saved, not only
        // reported locally.
        val user = runBlocking { api.get<JsonObject>("api/user") }
        assertEquals(1, user.getAsJsonObject("user").get("currentLevel").asInt)
    }

    @Test
    fun thePlacementTestOpensAsALesson() {
        val viewModel = viewModel(1)
        val actions = collected(viewModel.actions)
        viewModel.onSolvePlacementTestButtonClicked()
        awaitMain { actions.isNotEmpty() }
        // The placement-test button leads to exactly one OpenLesson action, and that lesson's type
        // is PLACEMENT_TEST.
        assertEquals(LessonType.PLACEMENT_TEST, (actions.single() as LevelChooserAction.OpenLesson).lessonArguments.lessonType)
    }
}
