/*
 * Stands in for generated code: the base binding of layout content_reveal (the lesson result's streak screen;
 * its binding is ContentRevealBinding).
 */
package app.databinding

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.belriria.student.custom_view.button.CustomButton
import com.robinhood.ticker.TickerView
import lessonresult.streak.ContentViewModel

abstract class ContentBindingBase(
    bindingComponent: DataBindingComponent?,
    root: View,
    @JvmField val contentContainer: ConstraintLayout,
    @JvmField val labelRepetitions: TickerView,
    @JvmField val finePrint: TextView,
    @JvmField val labelTitle: TextView,
    @JvmField val milestoneItem: MilestoneItemBinding,
    @JvmField val optionsContainer: ConstraintLayout,
    @JvmField val contentButton: CustomButton,
    @JvmField val containerView: AppCompatImageButton,
    @JvmField val artwork: LottieAnimationView,
    @JvmField val streakRecycler: RecyclerView,
    @JvmField val maskBottom: View,
    @JvmField val maskTop: View,
) : ViewDataBinding(bindingComponent, root, 9) {
    /**
     * A nullable Boolean has three states: it is null until setEnabledState stores true or false.
     */
    @JvmField protected var enabledState: Boolean? = null
    /**
     * Null until setViewModel stores a model.
     */
    @JvmField protected var viewModel: ContentViewModel? = null

    /**
     * Implemented by the generated subclass, which stores the value and schedules a rebind.
     */
    abstract fun setEnabledState(enabledState: Boolean?)
    abstract fun setViewModel(viewModel: ContentViewModel?)
}
