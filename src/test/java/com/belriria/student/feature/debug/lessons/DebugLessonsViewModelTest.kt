/*
 * Tests the debug lesson picker's view model, built by the application component's lesson part. In
 * the STAGE flavor, mode 1 lists two debug lessons, a second tap on an item clears the selection,
 * and mode 0 lists every ExerciseType sorted by name. Each start click emits a StartLesson
 * navigation command, in order. A view model built with the default flavor lists nothing in mode
 * 1. typeList is collected with no action, so it has a subscriber while the test reads its value.
 */
package com.belriria.student.feature.debug.lessons

import android.os.Looper
import com.belriria.student.architecture.BelririaApplication
import com.belriria.student.model.core.DebugLesson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import model.ExerciseType
import model.Flavor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DebugLessonsViewModelTest {
    private val lesson = (RuntimeEnvironment.getApplication() as BelririaApplication).component.lesson

    @Test
    fun stagePickerListsItsDebugLessonsTogglesTheSelectionAndStartsAChatbotLesson() {
        val viewModel = lesson.createDebugLessonsViewModel(Flavor.STAGE)
        val commands = mutableListOf<NavigationCommand>()
        CoroutineScope(Dispatchers.Unconfined).launch { viewModel.navigationCommand.collect { commands += it } }
        CoroutineScope(Dispatchers.Unconfined).launch { viewModel.typeList.collect() }

        viewModel.setMode(1)
        idle()
        // Mode 1 lists the two debug lessons, both unselected.
        assertEquals(listOf(TypeItem(false, DebugLesson.CHAT_BOT), TypeItem(false, DebugLesson.FILL_THE_GAP_SHARED_GRAMMAR)), viewModel.typeList.value)
        viewModel.selectItem(viewModel.typeList.value[0])
        idle()
        assertEquals(TypeItem(true, DebugLesson.CHAT_BOT), viewModel.typeList.value[0])
        // A second tap on the selected item clears the selection.
        viewModel.selectItem(viewModel.typeList.value[0])
        idle()
        assertEquals(null, viewModel.selectedItem.value)

        // With nothing selected, the click in mode 1 still emits StartLesson(CHAT_BOT), and the
        // click in mode 0 emits StartLesson(EXERCISE_LESSON).
        viewModel.onStartButtonClicked()
        viewModel.setMode(0)
        viewModel.onStartButtonClicked()
        idle()
        assertEquals(ExerciseType.entries.sortedBy { it.name }, viewModel.typeList.value.map { it.item })
        assertEquals(listOf(NavigationCommand.StartLesson(DebugLesson.CHAT_BOT), NavigationCommand.StartLesson(DebugLesson.EXERCISE_LESSON)), commands)
    }

    @Test
    fun storeBuildListsNoDebugLessons() {
        // Built with the default flavor.
        val viewModel = lesson.createDebugLessonsViewModel()
        CoroutineScope(Dispatchers.Unconfined).launch { viewModel.typeList.collect() }
        viewModel.setMode(1)
        idle()
        assertEquals(emptyList<TypeItem>(), viewModel.typeList.value)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
