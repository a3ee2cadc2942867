/*
 * Drives the Learn tab. The layout binds to the Learn view model, the list shows the level's rows
 * through LearnAdapter, and the section tabs and the list are kept in step through the view model.
 * Scrolling and tab choices go to the view model, which replies with actions that onAction turns
 * into tab selection, scrolling, navigation, the lesson player, the shop or dialogs. selectingTab
 * stops selections made for the view model from being reported back, and a flag in Learn's back
 * stack entry, set by the choosers, triggers a reload on resume.
 */
package com.belriria.student.feature.dashboard.learn

import android.app.AlertDialog
import animation.AnimationRunner
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.DashboardLearnBinding
import app.lambdas2.Function3Lambda
import app.lambdas2.LearnViewModel
import app.lambdas2.ViewActionLambda
import app.lambdas2.SectionIndicator
import app.lambdas2.SubscribeSectionsCoroutine
import app.lambdas2.SubscribeStartupActionsCoroutine
import com.belriria.student.feature.dashboard.DashboardSharedViewModel
import app.lambdas2.TaskLambda
import app.lambdas2.toLessonType
import app.stream.TimerVisibility
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import learn.LearnUiState
import navigation.startLesson
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.belriria.student.feature.dashboard.language_chooser.LanguageChooserMode
import com.belriria.student.feature.dashboard.level_chooser.LevelChooserMode
import com.google.android.material.tabs.TabLayout
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination
import extensions.observe
import list.addOnScrolled
import shop.openShop
import learnscreen.ScrollPosition

/**
 * The dashboard's Learn tab (layout dashboard_learn): the level's header, its section tabs and its lessons.
 * A lesson opens in the lesson player, a locked one opens sales; the language icon opens the language chooser.
 */
class LearnFragment : BaseFragment() {
    override lateinit var viewModel: LearnViewModel

    /**
     * Set in onCreateView; the layoutManager getter and the action handlers read it, so they need
     * the view to exist.
     */
    lateinit var binding: DashboardLearnBinding
    /** The dashboard's shared view model: the launcher's startup actions, which Learn runs. */
    val sharedViewModel: DashboardSharedViewModel get() = ViewModelProvider(requireActivity())[DashboardSharedViewModel::class.java]
    /** Runs the rows' animations (a locked lesson's icon shakes). */
    val animationRunner = AnimationRunner()

    /**
     * The click lambda reads viewModel when a row is tapped, not when the adapter is built.
     */
    private val adapter = LearnAdapter { viewModel.onItemAction(it) }
    /**
     * Valid only after onCreateView has set the LinearLayoutManager.
     */
    private val layoutManager get() = binding.learnList.layoutManager as LinearLayoutManager
    /** Set while the tab is selected from the view model, so the selection isn't sent back as the user's. */
    private var selectingTab = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.dashboard_learn, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setViewModel(viewModel)
        // This LinearLayoutManager is the one the layoutManager getter casts to.
        binding.learnList.layoutManager = LinearLayoutManager(inflater.context)
        binding.learnList.adapter = adapter
        binding.learnList.addOnScrolled(Function3Lambda(this, 0))
        binding.languageIcon.setOnClickListener { viewModel.onLanguageChooserButtonClicked() }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observe {
            viewModel.levelContentItems.collect {
                adapter.items = it
                // Posted, so the view model hears about the new rows after this collect has handed
                // them to the adapter; the check skips the call if the view was detached by then.
                binding.learnList.post { if (view.isAttachedToWindow) viewModel.onLevelContentLaidOut() }
            }
        }
        observe { SubscribeSectionsCoroutine(this@LearnFragment)() }
        observe { SubscribeStartupActionsCoroutine(this@LearnFragment)() }
        observe { viewModel.actions.collect(::onAction) }
        // The timer shows only for TimerVisibility.SHOW; any other value removes it from the
        // layout.
        observe { viewModel.timerVisibility.collect { binding.timerBinding.root.visibility = if (it == TimerVisibility.SHOW) View.VISIBLE else View.GONE } }
    }

    /** The list scrolled: the visible rows choose the tab and the FAB, and their lessons' progress loads. */
    fun onSectionsScrolled(recyclerView: RecyclerView, state: Int?) {
        // Positions are -1 when no row is visible. Example: with rows 3 to 8 on screen and row 4
        // the first fully shown, the calls are onScrolled(3, 8, 4) and onProgressChanged(3, 8).
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        viewModel.onScrolled(first, last, layoutManager.findFirstCompletelyVisibleItemPosition())
        // Progress is asked for only when some row is visible.
        if (first >= 0) viewModel.onProgressChanged(first, last)
    }

    /** One tab a section; choosing one scrolls the list to it. */
    fun setupTabs(tabLayout: TabLayout, sections: List<SectionIndicator>) {
        // Tabs are added unselected and before the listener, so building them reports no
        // selection.
        sections.forEach { tabLayout.addTab(tabLayout.newTab().setText(it.text), false) }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Selections made by selectTab are skipped, so only the user's reach the view
                // model.
                if (!selectingTab) viewModel.onTabSelected(tab.position)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            // Tapping the current tab again scrolls to its section again.
            override fun onTabReselected(tab: TabLayout.Tab) = onTabSelected(tab)
        })
        // The view model hears about the tabs only after every tab has been added.
        viewModel.onTabsLaidOut()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
        val entry = findNavController().getBackStackEntry(R.id.learnFragment)
        // remove reads and clears the flag in one step, so each mark causes one reload; without a
        // mark the result is null and nothing happens.
        if (entry.savedStateHandle.remove<Boolean>(LANGUAGE_LEVEL_UPDATED) == true) viewModel.onLanguageLevelUpdated()
    }

    override fun onPause() {
        // The view model is told before the fragment's own pause.
        viewModel.onPause()
        super.onPause()
    }

    private fun onAction(action: Action) {
        // The three tab actions only select the tab under the guard; they do not scroll the list.
        when (action) {
            is Action.SelectTab, is Action.ShowSelectedTab -> selectTab(if (action is Action.SelectTab) action.index else (action as Action.ShowSelectedTab).index)
            is Action.ScrollToSelectedTab -> selectTab(action.index)
            is Action.NavigateToTab -> scrollTo(action.index, action.position)
            is Action.ScrollToLesson -> scrollTo(action.index, ScrollPosition.CENTER)
            is Action.ScrollToCurrentLesson -> viewModel.onFabClicked()
            is Action.OpenLesson -> openLesson(action.lessonId)
            is Action.ShowSales -> openSales(action)
            // The timer and the paywall open the shop.
            is Action.OpenTimer -> ViewActionLambda(this, 0)()
            Action.OpenPaywall -> TaskLambda(this, 0)()
            // Both chooser actions open the same chooser at its first step, the target language,
            // under the argument key mode.
            Action.LanguageChooser, Action.KidsLanguageChooser -> findNavController().navigate(
                R.id.languageChooserFragment, Bundle().apply { putSerializable("mode", LanguageChooserMode.TargetLanguageMode) },
            )
            // Opens the level chooser to change the level, with the mode under the same key mode.
            Action.OpenLevelChooser -> findNavController().navigate(
                R.id.levelChooserFragment, Bundle().apply { putSerializable("mode", LevelChooserMode.ChangeLevel(false)) },
            )
            is Action.ShowMessage -> showMessage(action.message)
            is Action.ShowPromotionCodeRedeemed -> showMessage(getString(R.string.learn_promotion_code_redeemed))
            is Action.ShowPublicAdministrationExam ->
                showMessage(getString(R.string.learn_exam_requirement, action.requirement.borderInDays, action.requirement.durationInDays))
            Action.Reload -> viewModel.reload()
            // Finishes the hosting activity, not just this tab.
            Action.Close -> requireActivity().finish()
            is Action.SetFabVisibility -> Unit
        }
    }

    private fun selectTab(index: Int) {
        // An index with no tab is ignored.
        val tab = binding.tabLayout.getTabAt(index) ?: return
        // tab.select() calls the listener before it returns, so the flag covers exactly that call.
        selectingTab = true
        tab.select()
        selectingTab = false
    }

    private fun scrollTo(index: Int, position: ScrollPosition) {
        // TOP puts the row at the list's top edge, and any other position puts it a third of the
        // list's height lower. Example: in a 1200 px list, the row's top ends up 400 px down.
        val offset = if (position == ScrollPosition.TOP) 0 else binding.learnList.height / 3
        layoutManager.scrollToPositionWithOffset(index, offset)
    }

    /** The lesson player opens the lesson, as its row's category says. */
    private fun openLesson(lessonId: Long) {
        // If the lesson is not among the rows shown now, nothing opens.
        val lesson = viewModel.levelContentItems.value.filterIsInstance<LearnUiState.LessonItem>().firstOrNull { it.id == lessonId } ?: return
        startLesson(requireActivity(), LessonArguments(lessonId, lesson.category.toLessonType()))
    }

    /** Locked content opens the sales page of its offer. */
    private fun openSales(action: Action.ShowSales) {
        requireActivity().openShop(ShopActivityStartDestination.Sales(action.mode))
    }

    private fun showMessage(message: String?) {
        // A null message gives a dialog with only its OK button.
        AlertDialog.Builder(requireContext()).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    companion object {
        /**
         * The key of the reload flag in the saved state of Learn's back stack entry.
         */
        private const val LANGUAGE_LEVEL_UPDATED = "languageLevelUpdated"

        /** A chooser changed the user's course or level: Learn loads the level again when it shows. */
        fun markLanguageLevelUpdated(navController: NavController) {
            // Learn must be on the back stack, or getBackStackEntry throws; onResume reads the
            // flag and clears it.
            navController.getBackStackEntry(R.id.learnFragment).savedStateHandle[LANGUAGE_LEVEL_UPDATED] = true
        }
    }
}
