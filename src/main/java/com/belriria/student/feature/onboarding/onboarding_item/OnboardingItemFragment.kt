/*
 * Draws the wizard's current rows as text views inside the chooser layout and sends taps back to
 * the wizard kept by the hosting OnboardingActivity. onCreateView builds an empty vertical
 * container, and the chooser wraps it with a Continue action. onViewCreated then collects the
 * wizard's items and rebuilds the whole list on each emission. Each row's click hands its item to
 * the wizard, which decides what comes next.
 */
package com.belriria.student.feature.onboarding.onboarding_item

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belriria.student.R
import com.belriria.student.architecture.base.showErrors
import com.belriria.student.feature.dashboard.chooserView
import com.belriria.student.feature.dashboard.level_chooser.title
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.model.core.SourceLanguage
import com.belriria.student.model.core.TargetLanguage
import extensions.observe
import level.CurrentLevelMapper
import n9.ChoiceItem
import n9.ItemState
import n9.LevelItem
import n9.ListItem
import n9.NoneItem

/**
 * The language wizard's page in the launcher's nav host: the step's rows above Continue (the step's header is the
 * host's title). The host keeps the wizard's view model and moves it on from step to step.
 */
class OnboardingItemFragment : Fragment() {

    /**
     * Read through the activity on every access, so it works only while the fragment is attached
     * to an OnboardingActivity; any other host fails the cast.
     */
    private val wizard get() = (requireActivity() as OnboardingActivity).wizard
    private lateinit var rows: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Kept in a field because showRows refills this container each time the wizard's items
        // change.
        rows = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        return chooserView(inflater.context, rows) { wizard.onContinueButtonClicked() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.showErrors(::requireContext, wizard)
        // Collection starts only once the view exists, because showRows writes into rows, which
        // onCreateView sets.
        observe { wizard.items.collect(::showRows) }
    }

    private fun showRows(items: List<ListItem>) {
        // Each emission replaces every row; no row view is reused.
        rows.removeAllViews()
        for (item in items) {
            // Only choice, level and none items become rows, and any other item is skipped by
            // continue. The name is a string resource id or null; for example, a level item whose
            // level is not a CurrentLevelMapper yields null.
            val (name, state) = when (item) {
                is ChoiceItem -> nameOf(item) to item.state
                is LevelItem -> (item.level as? CurrentLevelMapper)?.title to item.state
                is NoneItem -> R.string.onboarding_item_none to item.state
                // the header is the host's title; the title row's tap opens no screen
                else -> continue
            }
            rows.addView(TextView(requireContext()).apply {
                // Joins the name and, for a choice, its description resource with a newline,
                // dropping nulls: a choice with both gives two lines, and an item whose name is
                // null gives only its description or empty text.
                text = listOfNotNull(name, (item as? ChoiceItem)?.descriptionResId).joinToString("\n") { getString(it) }
                isSelected = state == ItemState.SELECTED
                isEnabled = state != ItemState.DISABLED
                // Only the selected row shows the check icon; a disabled view does not react to
                // taps even though it gets the listener below.
                setCompoundDrawablesWithIntrinsicBounds(0, 0, if (isSelected) R.drawable.ic_language_selected else 0, 0)
                minHeight = resources.getDimensionPixelSize(R.dimen.learn_row_height)
                setOnClickListener { wizard.onItemClicked(item) }
            })
        }
    }

    /**
     * Tries the course's name first, then a target language's, then a source language's; it is
     * null when none applies, and showRows then leaves the name out of the text.
     */
    private fun nameOf(item: ChoiceItem): Int? = item.course?.courseRes?.nameResId
        ?: (item.language as? TargetLanguage)?.nameResId
        ?: (item.language as? SourceLanguage)?.languageRes?.nameResId
}
