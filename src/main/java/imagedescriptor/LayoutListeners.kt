package imagedescriptor

import android.view.ViewTreeObserver
import androidx.core.view.updatePadding
import com.belriria.student.feature.dashboard.learning.exercise.image_descriptor.ImageDescriptorFragment

/** Keeps the answers clear of the bottom panel: the list's bottom padding is the panel's height. */
private fun ImageDescriptorFragment.padAnswers() {
    if (view == null) return
    val binding = getBinding()
    val height = binding.exerciseBottom.root.height
    if (binding.answersRecyclerView.paddingBottom != height) binding.answersRecyclerView.updatePadding(bottom = height)
}

/** On each layout of the screen. */
class RootLayoutListener(private val fragment: ImageDescriptorFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() = fragment.padAnswers()
}

/** On each layout of the bottom panel. */
class ExerciseBottomLayoutListener(private val fragment: ImageDescriptorFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() = fragment.padAnswers()
}
