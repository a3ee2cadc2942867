package draganddrop

import audio.AudioInfo
import audioplayer.PlayerViewModel
import com.belriria.student.feature.dashboard.learning.exercise.drag_and_drop.DragAndDropEvent
import com.belriria.student.model.learning.exercise.DragAndDropExercise
import exercise.SourceItem
import exercise.TargetItem
import feature.exercise.common.ExerciseViewModel
import kotlinx.coroutines.flow.StateFlow

/** Put the words in order by dragging or tapping them into the answer row. */
interface DragAndDropViewModel : ExerciseViewModel<DragAndDropExercise, AudioInfo>, PlayerViewModel {
    val itemsInSolvingField: StateFlow<List<TargetItem>>
    val dragOptions: StateFlow<List<SourceItem>>
    fun onDragAndDropEvent(event: DragAndDropEvent)
}
