package app.imagedescriptor

import app.elviren.AnswerItem
import audio.AudioInfo
import audioplayer.PlayerViewModel
import com.belriria.student.model.learning.exercise.Audio
import com.belriria.student.model.learning.exercise.ImageDescriptorExercise
import expression.ExpressionViewModel
import feature.exercise.common.ExerciseViewModel
import flashcard.FlashCardModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/** The picture exercises: the expression's card (caption hidden), and the answer that describes it. */
interface ImageDescriptorViewModel<E : ImageDescriptorExercise> :
    ExerciseViewModel<E, AudioInfo>, PlayerViewModel, ExpressionViewModel {
    val title: StateFlow<String>
    val flashCardModel: StateFlow<FlashCardModel?>
    val answers: StateFlow<List<AnswerItem>>

    /** The picture of the question, for the image view. */
    val openQuestionImageUrl: Flow<String>
    fun selectAnswer(id: Long)

    /** The expression's recording, once the exercise is there. */
    suspend fun fetchCurrentExpression(): Audio
}
