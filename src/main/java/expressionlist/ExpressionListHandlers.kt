/*
 * Wires an expression list screen to its fragment. Two click handlers pass row taps and star taps
 * to the fragment's view model. A DiffUtil callback tells the adapter which rows match. A flow
 * collector turns each list action into finishing the activity, a navigation or a screen launch.
 * Each class holds the fragment and reaches its view model or activity only when called, so calls
 * must come while the fragment is attached.
 */
package expressionlist

import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DiffUtil
import app.practice.expression_item.ExpressionItem
import app.practice.expression_list.ExpressionListActions
import app.practice.expression_list.ExpressionListToFlashCardAction
import com.belriria.student.feature.dashboard.practice.expression_list.ExpressionListFragment
import kotlinx.coroutines.flow.FlowCollector
import practice.openPracticeLesson
import practice.openPracticeSales

/** A tap on a row: the view model opens the expression. */
class ExpressionClickHandler(private val fragment: ExpressionListFragment) : (ExpressionItem) -> Unit {
    /**
     * Every item kind is passed on unchanged, with no type check, unlike the star handler below.
     */
    override fun invoke(item: ExpressionItem) = fragment.viewModel.setExpressionFilter(item)
}

/** A tap on a row's star: the view model toggles the favourite. */
class ExpressionItemActionHandler(private val fragment: ExpressionListFragment) : (ExpressionItem) -> Unit {
    override fun invoke(item: ExpressionItem) {
        // Only a FilterChoice row is passed on; a star tap reported for any other item kind is
        // dropped.
        if (item is ExpressionItem.FilterChoice) fragment.viewModel.onItemFavouriteButtonClicked(item)
    }
}

class ExpressionItemComparator : DiffUtil.ItemCallback<ExpressionItem>() {
    /**
     * Identity is by id for two FilterChoice rows or two SkeletonItem rows, so a row whose other
     * fields changed is updated in place rather than removed and inserted.
     */
    override fun areItemsTheSame(oldItem: ExpressionItem, newItem: ExpressionItem): Boolean = when {
        oldItem is ExpressionItem.FilterChoice && newItem is ExpressionItem.FilterChoice -> oldItem.id == newItem.id
        // Mixed kinds, and every other kind, fall through to plain equality.
        oldItem is ExpressionItem.SkeletonItem && newItem is ExpressionItem.SkeletonItem -> oldItem.id == newItem.id
        else -> oldItem == newItem
    }

    /**
     * Any difference found by equals makes DiffUtil rebind the row, even when areItemsTheSame
     * matched on id.
     */
    override fun areContentsTheSame(oldItem: ExpressionItem, newItem: ExpressionItem): Boolean = oldItem == newItem
}

/** Carries out the list's actions: back, the expression's card, the practice lesson, the sales page. */
class ExpressionListStateCollector(private val fragment: ExpressionListFragment) : FlowCollector<ExpressionListActions> {
    override suspend fun emit(value: ExpressionListActions) {
        // requireActivity throws IllegalStateException if an action arrives while the fragment is
        // detached.
        val activity = fragment.requireActivity()
        when (value) {
            // Back finishes the whole activity rather than popping the navigation back stack.
            ExpressionListActions.Back -> activity.finish()
            is ExpressionListActions.OpenExpression ->
                fragment.findNavController().navigate(ExpressionListToFlashCardAction(value.expression))
            is ExpressionListActions.OpenLesson -> activity.openPracticeLesson(value.lessonArguments)
            is ExpressionListActions.ShowSalesPage -> activity.openPracticeSales(value.mode)
            // Paging progress actions change nothing on screen here.
            ExpressionListActions.LoadingNextPage, ExpressionListActions.NextPageLoaded -> Unit
        }
    }
}
