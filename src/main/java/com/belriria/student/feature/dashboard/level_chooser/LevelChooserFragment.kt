/*
 * Builds the level chooser's rows by hand. onCreateView makes an empty column and wraps it in the
 * chooser screen. onViewCreated then gives the view model its mode from the arguments and starts
 * collecting items and actions. Each items emission replaces every row, and each action either
 * returns to Learn or starts a lesson.
 */
package com.belriria.student.feature.dashboard.level_chooser

import com.belriria.student.feature.dashboard.chooserView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.belriria.student.feature.dashboard.learn.LearnFragment
import extensions.observe
import n9.HeaderItem
import n9.ItemState
import navigation.startLesson

/** The level chooser of the dashboard: the course's levels; Continue changes the user's level and returns to Learn. */
class LevelChooserFragment : BaseFragment() {
    override lateinit var viewModel: LevelChooserContract

    /**
     * Created in onCreateView; showRows writes into it, and collection only starts in
     * onViewCreated, after it is set.
     */
    private lateinit var rows: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        return chooserView(context, rows) { viewModel.onContinueButtonClicked() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The mode is read under the "mode" key. No arguments makes requireArguments throw, and a
        // missing or other-typed value makes the cast throw.
        viewModel.setMode(requireArguments().getSerializable("mode") as LevelChooserMode)
        observe { viewModel.items.collect(::showRows) }
        observe { viewModel.actions.collect(::onAction) }
    }

    private fun showRows(items: List<HeaderItem>) {
        // Every emission clears the column and builds one TextView per item, so removed or
        // reordered items never leave stale rows.
        rows.removeAllViews()
        items.forEach { item ->
            rows.addView(TextView(requireContext()).apply {
                // the placeholder rows (no level yet) have no name to show
                item.title?.takeIf { item.level != null }?.let(::setText)
                isSelected = item.state == ItemState.SELECTED
                isEnabled = item.state != ItemState.DISABLED
                minHeight = resources.getDimensionPixelSize(R.dimen.learn_row_height)
                // The click hands back the same item this row was built from.
                setOnClickListener { viewModel.onItemClicked(item) }
            })
        }
    }

    private fun onAction(action: LevelChooserAction) {
        val navController = findNavController()
        when (action) {
            // Both actions take the same path: Learn is marked as having an updated level, then
            // the stack pops back to Learn, where false keeps Learn itself on the stack.
            LevelChooserAction.FinishLevelChooser, is LevelChooserAction.OpenLevel -> {
                LearnFragment.markLanguageLevelUpdated(navController)
                navController.popBackStack(R.id.learnFragment, false)
            }
            is LevelChooserAction.OpenLesson -> startLesson(requireActivity(), action.lessonArguments)
        }
    }
}
