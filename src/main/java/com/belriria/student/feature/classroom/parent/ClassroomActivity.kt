/*
 * Hosts one class. The class from the intent is handed to the view model before the layout is
 * bound, the toolbar gets a menu item and a back button, and a ViewPager2 shows one
 * AssignmentsFragment per entry of TABS. While the activity is started, three coroutines run, one
 * of which sets the timer's visibility from the view model. As AssignmentsHost it opens lessons
 * and the shop for its tab fragments, and the companion's static methods set a tab's title and the
 * menu button's visibility.
 */
package com.belriria.student.feature.classroom.parent

import app.callbacks2.ClickDispatcher
import app.callbacks2.DispatchCallback
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.callbacks2.ClassroomActivityArgs
import app.callbacks2.ClassroomViewModel
import app.callbacks2.ShowToolbarCoroutine
import app.callbacks2.SubscribeToActionsCoroutine
import app.databinding.ClassroomDetailBinding
import app.stream.TimerVisibility
import assignment.AssignmentListItem
import assignments.AssignmentsFragmentArgs
import com.belriria.student.R
import com.belriria.student.architecture.base.injectInto
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination
import com.belriria.student.feature.classroom.assignments.AssignmentsFragment
import com.belriria.student.feature.classroom.assignments.AssignmentsHost
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import feature.classroom.assignments.AssignmentsAction
import kotlinx.coroutines.launch
import navigation.startLesson
import shop.openShop

/**
 * A class's screen: its name, the learning timer, the menu (leave the class) and two tabs, the class's
 * assignments and its exams. Its argument is the class (ClassroomActivityArgs).
 */
class ClassroomActivity : AppCompatActivity(), AssignmentsHost {
    lateinit var viewModel: ClassroomViewModel
    lateinit var binding: ClassroomDetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection precedes super.onCreate, which restores this activity's fragments, so
        // viewModel is set before restored fragments start.
        injectInto(this, this)
        super.onCreate(savedInstanceState)
        // An intent without extras is read as an empty bundle.
        val classroomClass = ClassroomActivityArgs.fromBundle(intent.extras ?: Bundle()).classroomClass
        // Both values are set before the layout binds the view model, so the first bound values
        // already reflect this class.
        viewModel.setClassroomClass(classroomClass)
        viewModel.setCanShowOverlay(true)

        binding = DataBindingUtil.setContentView(this, R.layout.classroom_detail)
        binding.lifecycleOwner = this
        binding.setViewModel(viewModel)
        // The menu item is added in code under R.id.classroom_menu, and updateToolbar finds it by
        // that id.
        binding.toolbar.menu.add(0, R.id.classroom_menu, 0, R.string.classroom_menu)
            .setIcon(android.R.drawable.ic_menu_more).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // Any menu item click opens the class's menu and is reported as handled.
        binding.toolbar.setOnMenuItemClickListener { viewModel.openMenu(); true }
        binding.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        binding.toolbar.setNavigationOnClickListener(ClickDispatcher(this, 0))

        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = TABS.size
            // Each page is a new AssignmentsFragment for the same class, and the third argument
            // marks the exams page. Example: position 0 is the assignments tab, giving false;
            // position 1 is the exams tab, giving true.
            override fun createFragment(position: Int): Fragment = AssignmentsFragment().apply {
                arguments = AssignmentsFragmentArgs(classroomClass.id, classroomClass.name, TABS[position] == R.string.classroom_tab_exams).toBundle()
            }
        }
        // Attach only after the pager's adapter is set, because TabLayoutMediator refuses to
        // attach to a pager without one.
        TabLayoutMediator(binding.tabLayout, binding.viewPager, DispatchCallback(this, 0)).attach()

        lifecycleScope.launch {
            // The three collectors start each time the activity is started and are cancelled when
            // it stops.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { ShowToolbarCoroutine(this@ClassroomActivity).run() }
                launch { SubscribeToActionsCoroutine(this@ClassroomActivity).run() }
                // The timer shows only for TimerVisibility.SHOW; any other value hides it and
                // frees its space.
                launch { viewModel.watchStates().collect { binding.timerView.root.visibility = if (it == TimerVisibility.SHOW) View.VISIBLE else View.GONE } }
            }
        }
    }

    /** Opens the assignment's lesson in the lesson player, with the lesson's type as its row shows it. */
    override fun openAssignmentLesson(action: AssignmentsAction.OpenLesson) {
        // The lesson's type is taken from the rows the tab fragments currently show. These
        // fragments are found in this activity's fragment manager, where the pager's fragments
        // live. If no shown row has the lesson's id, nothing opens.
        val lesson = supportFragmentManager.fragments.filterIsInstance<AssignmentsFragment>()
            .flatMap { (it.binding.recyclerView.adapter as? list.MvvmListAdapter<*>)?.currentList.orEmpty() }
            .filterIsInstance<AssignmentListItem.AssignmentItem>()
            .firstOrNull { it.id == action.lessonId } ?: return
        startLesson(this, LessonArguments(action.lessonId, lesson.type, assignmentId = action.assignmentId))
    }

    /**
     * Opens the shop at its sales page, in the mode the action carries.
     */
    override fun showSales(action: AssignmentsAction.ShowSales) =
        openShop(ShopActivityStartDestination.Sales(action.salesMode))

    companion object {
        const val NO_VALUE = -1
        // The tabs' title strings in page order; they also decide each page's kind in
        // createFragment and each tab's title in configureTab.
        private val TABS = listOf(R.string.classroom_tab_assignments, R.string.classroom_tab_exams)

        @JvmStatic
        fun configureTab(activity: ClassroomActivity, tab: TabLayout.Tab, position: Int) {
            // position must be 0 or 1, the indices of TABS.
            tab.text = activity.getString(TABS[position])
        }

        /** Shows the class's menu button only when the class has a menu. */
        @JvmStatic
        fun updateToolbar(activity: ClassroomActivity, showMenu: Boolean) {
            // If the item is not in the menu, findItem gives null and nothing changes. binding
            // must already be set, so this works only after onCreate's setContentView.
            activity.binding.toolbar.menu.findItem(R.id.classroom_menu)?.isVisible = showMenu
        }
    }
}
