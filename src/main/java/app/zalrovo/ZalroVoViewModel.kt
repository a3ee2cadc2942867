package app.zalrovo

import app.elviren.AnswerItem
import audio.AudioInfo
import com.belriria.student.model.learning.exercise.ZalroVoExercise
import feature.exercise.common.ExerciseViewModel
import kotlinx.coroutines.flow.StateFlow

/** Build the word: letters go into the blank cells (ZalroVo). */
interface ZalroVoViewModel : ExerciseViewModel<ZalroVoExercise, AudioInfo> {
    /** The letters to place; a placed one stays as a placeholder. */
    val letters: StateFlow<List<AnswerItem>>

    /** The word's cells. */
    val word: StateFlow<List<AnswerItem>>

    /** The word as built, coloured by the evaluation. */
    val userAnswer: StateFlow<AnswerItem>

    fun onLetterClicked(letterPosition: Long)
    fun onSolvingFieldItemClicked(index: Int)
}
