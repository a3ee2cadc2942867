/*
 * Tests a word-ordering view model on exercise 43 with four word options. Options are tapped by
 * source index and go into a row, and a word can also be dragged to another place in that row.
 * Once the row is filled, evaluation is requested, and the tests check the result, the marking of
 * each row item, the vibration and that the row is locked after evaluation.
 */
package exercise

import auth.state.ExerciseResult
import com.belriria.student.feature.dashboard.learning.exercise.drag_and_drop.DragAndDropEvent
import com.belriria.student.feature.dashboard.learning.exercise.drag_and_drop.DragAndDropViewModelImpl
import crash.LogCrashReporter
import draganddrop.DragAndDropModelFactory
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vibration.VibrationPattern

@RunWith(RobolectricTestRunner::class)
class DragAndDropViewModelTest {
    private val support = ExerciseTestSupport()
    private val viewModel = DragAndDropViewModelImpl(
        LogCrashReporter(), support.userRepository, support.repository, DragAndDropModelFactory(), Dispatchers.Main,
        support.playerViewModel(), support.appSettingsRepository, support.vibrator,
    )

    @After
    fun tearDown() = support.close()

    /**
     * Labels of the solving row, in order; the tests compare whole sentences with it.
     */
    private fun row() = viewModel.itemsInSolvingField.value.map { it.label }

    private fun load() {
        support.collect(viewModel.itemsInSolvingField, viewModel.dragOptions, viewModel.exerciseIdIfFilled)
        viewModel.loadExercise(4, 43)
        // Four drag options must be loaded before any source index can be tapped.
        support.awaitUntil("words") { viewModel.dragOptions.value.size == 4 }
    }

    private fun tap(vararg sourceIndices: Int) = sourceIndices.forEach {
        viewModel.onDragAndDropEvent(DragAndDropEvent.OptionAdded(it))
        // A tapped option is marked selected at its source index once it has been added to the
        // row.
        support.awaitUntil("word added") { viewModel.dragOptions.value[it].selected }
    }

    private fun evaluate() {
        support.awaitUntil("filled") { viewModel.exerciseIdIfFilled.value == 43L }
        viewModel.onEvaluationRequested()
        support.awaitUntil("evaluation") { viewModel.evaluation.value is ExerciseResult.DraggableTextState }
    }

    @Test
    fun tappedWordsGoToTheEndOfTheRowAndTheRightOrderIsCorrect() {
        load()
        // Options by source index are 0 "name", 1 "My", 2 "is" and 3 "Anna", so tapping 1, 0, 2, 3
        // builds "My name is Anna".
        tap(1, 0, 2, 3)
        assertEquals(listOf("My", "name", "is", "Anna"), row())
        evaluate()
        assertEquals(true, viewModel.evaluation.value!!.data!!.isCorrect)
        support.awaitUntil("row evaluated") { viewModel.itemsInSolvingField.value.all { it.kind == exercise.ItemKind.CORRECT } }
        assertEquals(VibrationPattern.CORRECT, support.vibrations.last())
    }

    @Test
    fun aDraggedWordAndAWrongOrderIsIncorrect() {
        load()
        tap(1, 0, 2)
        viewModel.onDragAndDropEvent(DragAndDropEvent.DragStarted(3))
        // Moving option 3 to position 0 puts "Anna" at the front while the drag is still running,
        // and it stays there after DragEnded.
        viewModel.onDragAndDropEvent(DragAndDropEvent.OptionMoved(3, 0))
        support.awaitUntil("placeholder moved") { row().first() == "Anna" }
        viewModel.onDragAndDropEvent(DragAndDropEvent.DragEnded)
        assertEquals(listOf("Anna", "My", "name", "is"), row())
        evaluate()
        assertEquals(false, viewModel.evaluation.value!!.data!!.isCorrect)
        // A wrong order marks every row item INCORRECT, not just the misplaced word.
        support.awaitUntil("row evaluated") { viewModel.itemsInSolvingField.value.all { it.kind == exercise.ItemKind.INCORRECT } }
        viewModel.onDragAndDropEvent(DragAndDropEvent.ItemRemoved(0))
        support.awaitUntil { true }
        // Removing an item after evaluation is ignored, so the row keeps all four words.
        assertEquals(4, row().size)
    }
}
