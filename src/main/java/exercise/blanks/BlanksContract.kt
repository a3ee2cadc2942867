package exercise.blanks

import action.ActionChannel
import app.practice.view.SearchLessonsView
import audio.AudioInfo
import audioplayer.PlayerViewModel
import com.belriria.student.model.learning.exercise.BlanksExercise
import feature.exercise.common.ExerciseViewModel
import keyboard.KeyboardState
import kotlinx.coroutines.flow.StateFlow

/** Fill the gaps by typing (or speaking) the answers into the input bar. */
interface BlanksContract : ExerciseViewModel<BlanksExercise, AudioInfo>, PlayerViewModel, SearchLessonsView {
    val solvingFieldText: StateFlow<CharSequence?>
    val activeGapIndex: StateFlow<Long?>
    val actionEvents: ActionChannel<BlanksAction>
    fun onKeyboardVisibilityChanged(keyboardState: KeyboardState)
    fun onSubmitButtonClicked()
}

sealed class BlanksAction {
    /** Every gap has an answer. */
    data object ExerciseFilled : BlanksAction()
}
