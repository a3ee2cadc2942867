package pronunciation

import app.speech.ExerciseState
import audio.AudioInfo
import com.belriria.student.model.learning.exercise.PronunciationExercise
import expression.ExpressionViewModel
import feature.exercise.common.ExerciseViewModel
import feedback.Feedback
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel
import progress.ProgressState

interface PronunciationViewModel : ExerciseViewModel<PronunciationExercise, AudioInfo>, ExpressionViewModel,
        MviViewModel<StreakAction> {
    /**
     * These are StateFlows, so a new collector gets the current value at once.
     */
    val progress: StateFlow<ProgressState>
    val feedbackState: StateFlow<ExerciseState>
    val isRecording: StateFlow<Boolean>
    fun startRecording()
    /**
     * Receives ActionDown and ActionUp events, each carrying its own event time.
     */
    fun onTouchEvent(action: TouchAction)
    fun onNextClicked()
    fun retry()
    fun showFeedback(feedback: Feedback)
    fun stopPlayback()
}
