/*
 * Declares what a pronunciation exercise screen's view model offers, on top of the shared exercise
 * and expression view model contracts. Screen state is exposed as StateFlows for the view to
 * collect, one-off actions go through an action channel, and user input comes back through plain
 * methods for recording, touch, permission, next and retry.
 */
package pronunciation

import app.speech.ExerciseState
import audio.AudioInfo
import action.ActionChannel
import com.belriria.student.model.learning.exercise.PronunciationExercise
import expression.ExpressionViewModel
import feature.exercise.common.ExerciseViewModel
import flashcard.FlashCardModel
import kotlinx.coroutines.flow.StateFlow
import permission.PermissionState

interface PronunciationViewModel : ExerciseViewModel<PronunciationExercise, AudioInfo>, ExpressionViewModel {
    val shouldShowBlockerView: StateFlow<Boolean>
    val speechRecognizerState: StateFlow<ExerciseState>
    /** Whether the recognizer is listening. */
    val isRecording: StateFlow<Boolean>
    /** The view model of the expression's card. */
    val translation: StateFlow<ExpressionViewModel?>
    val flashCardModel: StateFlow<FlashCardModel?>
    val actionsChannel: ActionChannel<PronunciationAction>
    fun sendRecordEvent()
    /**
     * Touch input arrives as timed ActionDown or ActionUp values, so an implementation can compare
     * press and release times.
     */
    fun onTouchEvent(action: TouchAction)
    fun onPermissionStateChanged(permissionState: PermissionState)
    fun onNextClicked()
    fun retry()
    fun stopPlayback()
    fun cancelRecording()
    fun destroy()
}
