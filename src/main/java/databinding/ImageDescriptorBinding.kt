/*
 * Stands in for generated code: the binding of layout exercise_image_descriptor (the picture exercise), with
 * its bottom panel (the picture, the expression's card, the play button) as included bindings.
 */
package databinding

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import app.databinding.HolderBinding
import app.databinding.ImageWithShimmerBinding
import app.imagedescriptor.ImageDescriptorViewModel
import audioplayer.PlayerViewModel
import com.belriria.student.R
import learning.SharedExerciseViewModel

class ImageDescriptorBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    val answersRecyclerView: RecyclerView = root.findViewById<RecyclerView>(R.id.answers_recycler_view)!!
    val title: TextView = root.findViewById<TextView>(R.id.exercise_title)!!
    val exerciseBottom = ExerciseBottomBinding(bindingComponent, root.findViewById<View>(R.id.exercise_bottom)!!)
    var viewModel: ImageDescriptorViewModel<*>? = null
        private set
    var sharedViewModel: SharedExerciseViewModel? = null
        private set

    fun setViewModel(viewModel: ImageDescriptorViewModel<*>?) {
        this.viewModel = viewModel
    }

    fun setSharedViewModel(sharedViewModel: SharedExerciseViewModel?) {
        this.sharedViewModel = sharedViewModel
    }
}

/** The panel under the answers: the picture, the expression's card and the play button. */
class ExerciseBottomBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    val imageWithShimmer = ImageWithShimmerBinding(bindingComponent, root.findViewById<View>(R.id.image_with_shimmer)!!)
    val expressionCard = ExpressionCardBinding(bindingComponent, root.findViewById<View>(R.id.expression_card)!!)
    val audioPlayer = ExerciseAudioPlayerBinding(bindingComponent, root.findViewById<View>(R.id.exercise_audio_player)!!)
}

/** The expression's card of an exercise: its text, once the view model shows one. */
class ExpressionCardBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    val text: TextView = root as TextView
    var viewModel: Any? = null
        private set

    fun setViewModel(viewModel: Any?) {
        this.viewModel = viewModel
    }
}

/** An exercise's play button for its clip. */
class ExerciseAudioPlayerBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    val playButton: ImageButton = root as ImageButton
    var viewModel: PlayerViewModel? = null
        private set

    fun setViewModel(viewModel: PlayerViewModel?) {
        this.viewModel = viewModel
    }
}
