/*
 * Stands in for generated code: the base binding of layout user_input_view, the answer input bar
 * (ExerciseInputBinding binds it).
 */
package app.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.practice.view.SearchLessonsView
import com.airbnb.lottie.LottieAnimationView
import com.belriria.student.feature.user_input.SelectionAwareEditText

/**
 * Base type holding the input bar's views as public fields, plus a protected viewModel field for
 * subclasses. The 9 passed to ViewDataBinding is the number of observable local fields the binding
 * tracks.
 */
abstract class UserInputViewBinding(
    component: DataBindingComponent?,
    root: View,
    @JvmField val sentenceDrag: FrameLayout,
    @JvmField val filter: ImageButton,
    @JvmField val inputBackground: View,
    @JvmField val keyboardhandler: LottieAnimationView,
    @JvmField val resetBtn: ImageButton,
    @JvmField val settings: ImageView,
    @JvmField val startInputUi: LinearLayout,
    @JvmField val subtitle: RecyclerView,
    @JvmField val textInput: SelectionAwareEditText,
) : ViewDataBinding(component, root, 9) {
    @JvmField
    protected var viewModel: SearchLessonsView? = null

    /**
     * Takes a nullable view model for the input bar's bindings.
     */
    abstract fun setViewModel(variable: SearchLessonsView?)
}
