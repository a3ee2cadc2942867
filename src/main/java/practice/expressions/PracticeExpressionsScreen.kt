/*
 * Wires the Practice tab's vocabulary page to its view model. The subscriptions collect the view
 * model's actions and overlay state while the page runs. The listeners and item factory turn
 * scrolls, taps and a finished animation into view model calls or text, and the binder, callback
 * and decoration lay out the category grid. Actions leave as activity starts or tooltip calls on
 * the fragment; nothing here holds state beyond the fragment and the values passed in.
 */
package practice.expressions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ExpressionsBindingBase
import app.practice.expression_list.ExpressionListActivityArgs
import com.belriria.student.R
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListActivity
import com.belriria.student.feature.dashboard.practice.practice_expressions.PracticeExpressionsFragment
import com.skydoves.balloon.Balloon
import items.ExpressionCategoryItem
import kotlinx.coroutines.CoroutineScope
import list.ItemViewBinder
import practice.openPracticeLesson
import practice.openPracticeSales
import kotlin.math.roundToInt

/** Which list a vocabulary counter opens. */
enum class ExpressionFilter { ACTIVE, PASSIVE, FAVOURITE }

/** Carries out the vocabulary page's actions: a list, the passive practice, the sales page, the tooltips. */
class PracticeExpressionsSubscription(private val fragment: PracticeExpressionsFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Runs until the collecting scope is cancelled. The activity is fetched per action, so the
        // fragment must be attached whenever an action arrives.
        fragment.viewModel.actions.collect { action ->
            val activity = fragment.requireActivity()
            when (action) {
                is PracticeExpressionsViewState.OpenExpressionList -> activity.startActivity(
                    Intent(activity, ExpressionListActivity::class.java).putExtras(ExpressionListActivityArgs(action.type).toBundle())
                )
                is PracticeExpressionsViewState.OpenLesson -> activity.openPracticeLesson(action.lessonArguments)
                is PracticeExpressionsViewState.Purchase -> activity.openPracticeSales(action.mode)
                // The strength tooltip is anchored under the vocabulary counter, with no offset.
                PracticeExpressionsViewState.ShowTooltip ->
                    fragment.practiceVocabularyStrengthTooltip.showAlignBottom(fragment.binding.vocabularyCount.root, 0, 0)
                // Closes both tooltips, whichever one is showing.
                PracticeExpressionsViewState.Dismiss -> {
                    fragment.practiceVocabularyStrengthTooltip.dismiss()
                    fragment.practicePagerTooltip.dismiss()
                }
                // Loading and Loaded carry nothing for the view to do.
                PracticeExpressionsViewState.Loading, PracticeExpressionsViewState.Loaded -> Unit
            }
        }
    }
}

/** Passes whether overlays may show to the Practice tab, while the page is started. */
class CollectSubscription(private val fragment: PracticeExpressionsFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = CanShowOverlaysSubscription(fragment).run()
}

/**
 * Both factories build through here, so the tooltips differ only in their text. The balloon is
 * tied to the given lifecycle owner, which may be null.
 */
private fun tooltip(context: Context, owner: LifecycleOwner?, text: Int): Balloon =
    Balloon.Builder(context).setText(context.getString(text)).setLifecycleOwner(owner).build()

class PracticePagerTooltipFactory : Balloon.Factory() {
    override fun create(context: Context, lifecycle: LifecycleOwner?): Balloon = tooltip(context, lifecycle, R.string.practice_pager_tooltip)
}

class VocabularyStrengthTooltipFactory : Balloon.Factory() {
    override fun create(context: Context, lifecycle: LifecycleOwner?): Balloon = tooltip(context, lifecycle, R.string.practice_strength_tooltip)
}

/** Tells the view model whether the last category is shown (the page is scrolled to its end). */
class ScrollContainerListener(
    private val fragment: PracticeExpressionsFragment,
    private val binding: ExpressionsBindingBase,
) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // canScrollVertically(1) is false once the view can't move further down. That is also the
        // case when the content fits without scrolling, so a short page counts as scrolled to its
        // end.
        fragment.viewModel.setOverlayVisible(!binding.scrollView.canScrollVertically(1))
    }
}

/** Shows the vocabulary strength (progress in percent) once its animation has played. */
class StrengthAnimationListener(
    private val fragment: PracticeExpressionsFragment,
    private val progress: Float,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // progress is a fraction: 0.734 gives 73.4, which rounds to 73 and is shown as 73%.
        fragment.binding.vocabularyCount.ticker.text = "${(progress * 100).roundToInt()}%"
    }
}

class ExpressionItemAnimator : DefaultItemAnimator()

class ExpressionItemCallback : DiffUtil.ItemCallback<ExpressionCategoryItem>() {
    /**
     * A category keeps its identity by id, so a changed count rebinds the cell in place; contents
     * are compared with ==.
     */
    override fun areItemsTheSame(oldItem: ExpressionCategoryItem, newItem: ExpressionCategoryItem) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: ExpressionCategoryItem, newItem: ExpressionCategoryItem) = oldItem == newItem
}

/** A tap on a category opens its list. */
class ExpressionItemFactory(private val fragment: PracticeExpressionsFragment) : (ExpressionCategoryItem) -> Unit {
    override fun invoke(item: ExpressionCategoryItem) = fragment.viewModel.openExpression(item)
}

/** Draws a category cell: its name and expression count; a placeholder cell while loading. */
class ExpressionItemBinder : ItemViewBinder<ExpressionCategoryItem> {
    /**
     * Both view types get the same full-width, centred text view; the padding is in raw pixels.
     */
    override fun create(parent: ViewGroup, viewType: Int): View = TextView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        gravity = Gravity.CENTER
        setPadding(16, 24, 16, 24)
    }

    override fun bind(view: View, item: ExpressionCategoryItem) {
        (view as TextView).text = when (item) {
            is ExpressionCategoryItem.Category ->
                view.context.getString(R.string.practice_category, item.category.name, item.category.expressionCount)
            is ExpressionCategoryItem.Placeholder -> ""
        }
    }
}

/** Even gaps of [spacing] px between the cells of a [spanCount]-column grid. */
class ExpressionSpacingDecoration(private val spanCount: Int, private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A view not yet tied to an adapter position reports a negative one and gets no offsets.
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val column = position % spanCount
        // Each column takes a share of the gap, so every cell's left plus right is the same. With
        // 3 columns and spacing 12, columns 0, 1 and 2 get left 0, 4, 8 and right 8, 4, 0, so each
        // gap between neighbours adds up to 12.
        outRect.left = spacing * column / spanCount
        outRect.right = spacing - spacing * (column + 1) / spanCount
        // Only cells below the first row get a top gap, so the grid starts flush with the list.
        if (position >= spanCount) outRect.top = spacing
    }
}
