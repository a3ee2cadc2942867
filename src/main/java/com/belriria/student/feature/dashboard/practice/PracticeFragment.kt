/*
 * Shows the practice section as swipeable pages with matching tabs, and passes fragment results
 * between this screen's parent and its page fragments. The view model, pages, adapter and tab
 * mediator are set up only after the view is created, through a suspend call that builds the page
 * list. A level picked elsewhere arrives as a result and goes to the lessons page that is
 * currently visible. Overlay results from child fragments are re-sent upward unchanged. The
 * binding, adapter and mediator live only from onCreateView to onDestroyView, and each is cleared
 * there.
 */
package com.belriria.student.feature.dashboard.practice

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsFragment
import com.belriria.student.model.user.LevelNameDetails
import databinding.FPracticeBinding
import practice.PracticePage
import practice.PracticePagerFragmentFactory
import practice.PracticeTabLayoutMediatorStrategy
import practice.PracticeViewModel
import lifecycle.launchOnViewCreated

class PracticeFragment : BaseFragment() {

    lateinit var practicePagerFragmentFactory: PracticePagerFragmentFactory
    override lateinit var viewModel: PracticeViewModel

    private var currentBinding: FPracticeBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so every caller must run while
     * the view exists.
     */
    val binding get() = currentBinding!!

    private var mediator: TabLayoutMediator? = null
    private var adapter: PracticePagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The ktx helper listens on parentFragmentManager, so the level choice comes from a
        // sibling or parent screen. Results are delivered only once this fragment is at least
        // STARTED.
        setFragmentResultListener("selected_level_name_details_request_key") { _, bundle ->
            val details = if (Build.VERSION.SDK_INT >= 33) {
                bundle.getParcelable("selected_level_name_details_bundle_key", LevelNameDetails::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>("selected_level_name_details_bundle_key") as? LevelNameDetails
            }
            // The adapter does not override getItemId, so each id equals its position and
            // currentItem gives the visible page's tag.
            if (details != null) {
                // FragmentStateAdapter tags each page fragment with "f" + its item id
                val practiceLessonsFragment = childFragmentManager
                    .findFragmentByTag("f" + binding.viewPager.currentItem) as? PracticeLessonsFragment

                // If the visible page is some other kind of fragment, or has not been created yet,
                // the chosen level is dropped.
                if (practiceLessonsFragment != null) {
                    practiceLessonsFragment.viewModel.setLevel(details)
                }

            }
        }

        // Results a page fragment posts under this key are re-posted to the parent manager with
        // the same key and bundle, so the parent never deals with the pager's children.
        childFragmentManager.setFragmentResultListener("CAN_SHOW_OVERLAY_REQUEST_KEY", this) { requestKey, result ->
            parentFragmentManager.setFragmentResult(requestKey, result)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        currentBinding = DataBindingUtil.inflate<FPracticeBinding>(
            inflater,
            R.layout.f_practice,
            container,
            false
        ).apply {
            lifecycleOwner = viewLifecycleOwner
            viewModel = this@PracticeFragment.viewModel
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mediator?.detach()
        mediator = null
        adapter = null
        binding.viewPager.adapter = null
        currentBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        launchOnViewCreated {
            loadPages()
        }
    }

    /**
     * Builds each page's fragment on demand from its PracticePage. FragmentStateAdapter saves and
     * restores page state across recreation.
     */
    class PracticePagerAdapter(
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle,
        private val pages: List<PracticePage>
    ) : FragmentStateAdapter(fragmentManager, lifecycle) {

        override fun getItemCount(): Int = pages.size

        override fun createFragment(position: Int): Fragment = pages[position].createFragment()
    }

    private suspend fun loadPages() {
        val pages = practicePagerFragmentFactory.create()
        // The adapter is tied to the view lifecycle, not the fragment's, because a new one is made
        // for each view.
        adapter = PracticePagerAdapter(childFragmentManager, viewLifecycleOwner.lifecycle, pages)
        binding.viewPager.adapter = adapter
        mediator = TabLayoutMediator(binding.tabLayout, binding.viewPager, PracticeTabLayoutMediatorStrategy(this, pages)).apply {
            attach()
        }
    }

}
