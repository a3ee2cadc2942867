package app.elviren

import audio.AudioInfo
import com.belriria.student.model.learning.exercise.ElviRenExercise
import feature.exercise.common.ExerciseViewModel
import kotlinx.coroutines.flow.StateFlow
import youtube.player.YouTubePlayerActions

/** Watch the clip, then pick the right answer (ElviRen); the clip's player is the screen's. */
interface ElviRenViewModel : ExerciseViewModel<ElviRenExercise, AudioInfo>, YouTubePlayerActions {
    val answers: StateFlow<List<AnswerItem>>
    fun selectAnswer(answerId: Long)
}
