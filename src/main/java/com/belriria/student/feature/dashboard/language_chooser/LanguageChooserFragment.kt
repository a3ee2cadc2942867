/*
 * Runs one step of the language chooser per instance. The step comes from the navigation
 * arguments, the view model emits the rows and actions, and the screen is the shared chooser
 * layout with its next button. Rows are rebuilt on each emission. Actions either open this same
 * screen at the next step, or leave the chooser for Learn and, for a new language, the level
 * chooser.
 */
package com.belriria.student.feature.dashboard.language_chooser

import app.feature.languagechooser.ScreenCallback2
import com.belriria.student.feature.dashboard.chooserView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.feature.languagechooser.ActionLanguageChooserFragmentSelf
import app.feature.languagechooser.LanguageChooserFragmentArgs
import app.feature.languagechooser.LanguageChooserViewModel
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.belriria.student.feature.dashboard.learn.LearnFragment
import com.belriria.student.feature.dashboard.level_chooser.LevelChooserMode
import com.belriria.student.model.core.SourceLanguage
import com.belriria.student.model.core.TargetLanguage
import extensions.observe
import n9.ChoiceItem
import n9.ItemState
import n9.ListItem

/**
 * The language/course chooser of the dashboard, one step a screen (its [LanguageChooserMode]): target language,
 * course type, sub-course, then the source language; the last step returns to Learn, or to the level chooser
 * for a new language.
 */
class LanguageChooserFragment : BaseFragment() {
    override lateinit var viewModel: LanguageChooserViewModel

    /**
     * The navigation arguments carry this instance's step as mode.
     */
    private val args by navArgs<LanguageChooserFragmentArgs>()
    /**
     * The container inside the scroll view; showRows refills it.
     */
    private lateinit var rows: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // The next button only tells the view model, which answers with one of the actions handled
        // in onAction.
        return chooserView(context, rows) { viewModel.onNextButtonClicked() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The step is given before collecting starts, and it is set again each time the view is
        // created.
        viewModel.setMode(args.mode)
        observe { viewModel.listItems.collect(::showRows) }
        observe { viewModel.actions.collect(::onAction) }
    }

    private fun showRows(items: List<ListItem>) {
        // Every emission clears and rebuilds all rows, and only ChoiceItem entries get a row;
        // other ListItem kinds are not shown.
        rows.removeAllViews()
        items.filterIsInstance<ChoiceItem>().forEach { item ->
            rows.addView(TextView(requireContext()).apply {
                // No name, or a resource id of 0, leaves the row's text empty.
                nameOf(item)?.takeIf { it != 0 }?.let(::setText)
                // SELECTED marks the row as selected and DISABLED disables it; any other state
                // leaves it enabled and unselected.
                isSelected = item.state == ItemState.SELECTED
                isEnabled = item.state != ItemState.DISABLED
                minHeight = resources.getDimensionPixelSize(R.dimen.learn_row_height)
                setOnClickListener { ScreenCallback2(this@LanguageChooserFragment, 0).invoke(item, it) }
            })
        }
    }

    /**
     * A course's name wins, then a target language's, then a source language's; the result is null
     * when the item has none of these. Example: an item with both a course and a target language
     * is named by the course.
     */
    private fun nameOf(item: ChoiceItem): Int? = item.course?.courseRes?.nameResId
        ?: (item.language as? TargetLanguage)?.nameResId
        ?: (item.language as? SourceLanguage)?.languageRes?.nameResId

    /**
     * Each forward step opens this screen again through the self action, carrying the chosen
     * target language into the next mode. NavigateNext's shouldLearnNewLessons becomes the source
     * step's isNewLanguage.
     */
    private fun onAction(action: LanguageChooserAction) {
        val navController = findNavController()
        when (action) {
            is LanguageChooserAction.ShowCourses ->
                navController.navigate(ActionLanguageChooserFragmentSelf(LanguageChooserMode.CourseTypeMode(action.target)))
            is LanguageChooserAction.ShowSubCourses ->
                navController.navigate(ActionLanguageChooserFragmentSelf(LanguageChooserMode.CourseChooserMode(action.target)))
            is LanguageChooserAction.NavigateNext -> navController.navigate(
                ActionLanguageChooserFragmentSelf(LanguageChooserMode.SourceLanguageMode(action.target, action.shouldLearnNewLessons)),
            )
            is LanguageChooserAction.NewLanguage -> {
                // The mark goes on Learn's back stack entry before popping to it, so Learn's
                // onResume finds it and reloads; Learn must be on the back stack.
                LearnFragment.markLanguageLevelUpdated(navController)
                // Pops every chooser step above Learn and keeps Learn itself.
                navController.popBackStack(R.id.learnFragment, false)
                // Only a new language opens the level chooser, and it asks that chooser to set a
                // default level.
                if (action.isNewLanguage) {
                    navController.navigate(
                        R.id.levelChooserFragment,
                        Bundle().apply { putSerializable("mode", LevelChooserMode.ChangeLevel(isSetDefaultLevelNeeded = true)) },
                    )
                }
            }
        }
    }
}
