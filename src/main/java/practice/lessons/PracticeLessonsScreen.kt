/*
 * Connects a practice lesson list to its view model and draws its rows. The fragment's type
 * travels in a bundle under one key, written by toBundle and read by fromBundle. The two
 * subscriptions collect actions and the overlay flag for as long as the caller runs them, and the
 * click and scroll handlers pass user input back to the view model. The binder and diff callback
 * render LearnUiState rows.
 */
package practice.lessons

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.NavArgs
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import com.belriria.student.R
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsFragment
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsType
import com.belriria.student.feature.dashboard.practice.search_lessons.SearchLessonsFragmentArgs
import kotlinx.coroutines.CoroutineScope
import learn.EmptyContentType
import learn.LearnUiState
import list.ItemViewBinder
import practice.openPracticeLesson
import practice.openPracticeSales
import recycler.sendItemAction
import androidx.navigation.fragment.findNavController

/** PracticeLessonsFragment's argument: which list it shows. */
data class PracticeLessonsFragmentArgs(val type: PracticeLessonsType) : NavArgs {
    /**
     * The enum is stored as a Serializable under "type", the key that fromBundle reads.
     */
    fun toBundle(): Bundle = bundleOf("type" to type)

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PracticeLessonsFragmentArgs {
            @Suppress("DEPRECATION")
            val type = bundle.getSerializable("type") as PracticeLessonsType?
                ?: throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
            return PracticeLessonsFragmentArgs(type)
        }
    }
}

/** Carries out the list's actions: a lesson, the sales page, the search of the list's type. */
class LessonsSubscription(private val fragment: PracticeLessonsFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Actions are handled one at a time on the collecting coroutine. The activity is fetched
        // per action, so the fragment must be attached when each one arrives.
        fragment.viewModel.actions.collect { action ->
            val activity = fragment.requireActivity()
            when (action) {
                is PracticeLessonsAction.OpenLesson -> activity.openPracticeLesson(action.lessonArguments)
                is PracticeLessonsAction.ShowSales -> activity.openPracticeSales(action.mode)
                is PracticeLessonsAction.ScreenTypeChanged -> fragment.findNavController().navigate(
                    R.id.action_practiceFragment_to_searchLessonsFragment, SearchLessonsFragmentArgs(action.type).toBundle()
                )
                // The level's details have no screen of their own yet: the header only names the level.
                is PracticeLessonsAction.ShowLevelDetails -> Unit
            }
        }
    }
}

/** Passes whether overlays may show over the list to the Practice tab, while the page is started. */
class LessonsCollectSubscription(private val fragment: PracticeLessonsFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.viewModel.canShowOverlayViews.collect {
            // The result goes to the fragment's parent FragmentManager under a fixed request key.
            // The flag is null until it is known, and it is put into the bundle as it is.
            fragment.setFragmentResult("CAN_SHOW_OVERLAY_REQUEST_KEY", bundleOf("CAN_SHOW_OVERLAY_BUNDLE_KEY" to it))
        }
    }
}

/** A tap on the level header's search icon opens the search. */
class LessonClickHandler(private val fragment: PracticeLessonsFragment) : (LearnUiState) -> Unit {
    override fun invoke(item: LearnUiState) {
        // Only the level header reacts; a tap on any other row passed here is ignored.
        if (item is LearnUiState.LevelHeader) fragment.viewModel.onSearchIconClicked()
    }
}

/** Tells the view model whether the list is scrolled to its end. */
class LessonLoadHandler(private val fragment: PracticeLessonsFragment) : (Boolean) -> Unit {
    override fun invoke(isScrolledToBottom: Boolean) = fragment.viewModel.setScrolledToBottom(isScrolledToBottom)
}

class LessonItemAnimator : DefaultItemAnimator()

class LessonItemCallback : DiffUtil.ItemCallback<LearnUiState>() {
    override fun areItemsTheSame(oldItem: LearnUiState, newItem: LearnUiState): Boolean = when {
        // Animating rows keep their identity by id and placeholders by index. Any other two rows
        // match when they are of the same class, so one LevelHeader replacing another counts as
        // the same row, and only areContentsTheSame decides whether it is rebound.
        oldItem is LearnUiState.AnimatingLearnState && newItem is LearnUiState.AnimatingLearnState -> oldItem.id == newItem.id
        oldItem is LearnUiState.Placeholder && newItem is LearnUiState.Placeholder -> oldItem.index == newItem.index
        else -> oldItem::class == newItem::class
    }

    override fun areContentsTheSame(oldItem: LearnUiState, newItem: LearnUiState): Boolean = oldItem == newItem
}

/** Draws the rows of the practice lesson lists and of the search: lessons (with their lock), headers, states. */
object LessonItemBinder : ItemViewBinder<LearnUiState> {
    /**
     * Level headers get view type 1, which adds a search label to the row; every other row uses
     * type 0.
     */
    override fun viewType(item: LearnUiState): Int = if (item is LearnUiState.LevelHeader) 1 else 0

    override fun create(parent: ViewGroup, viewType: Int): View {
        val context = parent.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(32, 24, 32, 24)
            addView(TextView(context).apply {
                id = R.id.lesson_row_text
                // Zero width with weight 1 lets the text take all the space the search label
                // leaves.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            })
            if (viewType == 1) addView(TextView(context).apply { id = R.id.lesson_row_search; setText(R.string.practice_search) })
        }
    }

    override fun bind(view: View, item: LearnUiState) {
        val context = view.context
        // create always adds this text view, so the lookup finds it for both view types.
        view.findViewById<TextView>(R.id.lesson_row_text)!!.text = when (item) {
            is LearnUiState.LessonItem -> item.title + if (item.isLocked) " \uD83D\uDD12" else ""
            is LearnUiState.LevelHeader -> item.levelNameDetails.displayName
            is LearnUiState.LevelTitle -> item.title
            is LearnUiState.SectionHeader -> item.title
            is LearnUiState.EmptyState -> context.getString(
                when (item.content) {
                    EmptyContentType.Hint -> R.string.practice_search_empty_hint
                    EmptyContentType.Grammar -> R.string.practice_search_no_grammar
                    EmptyContentType.Conversation -> R.string.practice_search_no_conversation
                }
            )
            is LearnUiState.Placeholder, LearnUiState.Loading -> "\u2026"
            is LearnUiState.TimerItem -> ""
        }
        // Only level-header rows have the search label; on other rows the lookup returns null and
        // no listener is set.
        view.findViewById<View>(R.id.lesson_row_search)?.setOnClickListener { it.sendItemAction(item, context = false) }
    }
}
