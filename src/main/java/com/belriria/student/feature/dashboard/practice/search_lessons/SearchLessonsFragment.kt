/*
 * Searches the practice lessons of the type given in the navigation arguments, which is handed to
 * the view model in onCreate before any view exists. The inflated binding gets the view model and
 * the view lifecycle owner, so the layout reads its state directly. The recycler shows
 * viewModel.listItems through a diffing adapter, and row clicks, layout changes and scrolling are
 * passed on. Collected actions navigate up, clear and reload, open the sales screen, or open a
 * lesson. SearchLessonsFragmentArgs writes the type to a bundle and reads it back under one key.
 */
package com.belriria.student.feature.dashboard.practice.search_lessons

import app.callbacks2.ClickDispatcher
import app.feature.languagechooser.ScreenActionCallback1
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavArgs
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.databinding.PracticeLessonsBindingBase
import app.search.lessons.SearchLessonsAction
import app.search.lessons.SearchLessonsViewModel
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsType
import lifecycle.launchOnViewStarted
import list.MvvmListAdapter
import list.addOnScrolled
import list.addScrollCallbacks
import app.lambdas2.Function3Lambda
import list.bindAdapter
import practice.lessons.LessonItemBinder
import practice.lessons.LessonItemCallback
import practice.openPracticeLesson
import practice.openPracticeSales

/** The search of the practice lessons of one type: lessons are searched from three typed characters on. */
class SearchLessonsFragment : BaseFragment() {
    override lateinit var viewModel: SearchLessonsViewModel

    /**
     * navArgs reads the arguments lazily through SearchLessonsFragmentArgs.fromBundle on first
     * access, which here is onCreate, so a missing "type" fails there.
     */
    private val args: SearchLessonsFragmentArgs by navArgs()

    private var currentBinding: PracticeLessonsBindingBase? = null
    /** Valid only between onCreateView and onDestroyView. */
    val binding: PracticeLessonsBindingBase get() = currentBinding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, before any view or list collection exists.
        viewModel.setScreenType(args.type)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        currentBinding = DataBindingUtil.inflate<PracticeLessonsBindingBase>(inflater, R.layout.search_lessons, container, false).apply {
            // Bound expressions in the layout follow the view's lifecycle rather than the
            // fragment's, so they stop with the view.
            lifecycleOwner = viewLifecycleOwner
            viewModel = this@SearchLessonsFragment.viewModel
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is dropped while the binding still exists; after the next line, binding
        // throws until onCreateView runs again.
        binding.lessonsRecycler.adapter = null
        currentBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setNavigationOnClickListener(ClickDispatcher(this, 2))
        // Rows come from viewModel.listItems collected in the view's lifecycle scope and diffed
        // with LessonItemCallback; a row click passes its item to the view model.
        binding.lessonsRecycler.bindAdapter(
            viewLifecycleOwner.lifecycleScope,
            viewModel.listItems,
            MvvmListAdapter(diffCallback = LessonItemCallback(), onItemClick = { item -> viewModel.onItemClicked(item) }, view = LessonItemBinder),
        )
        // Once laid out, the list tells whether its rows fill its height.
        binding.lessonsRecycler.addOnLayoutChangeListener(ScreenActionCallback1(this, 2).let { fill ->
            View.OnLayoutChangeListener { list, _, _, _, _, _, _, _, _ -> fill(list) }
        })
        binding.lessonsRecycler.addOnScrolled(Function3Lambda(this, 1))
        // The first scroll callback ignores its three values; the second asks the view model for
        // the next page, which loads only under the view model's own condition.
        binding.lessonsRecycler.addScrollCallbacks(viewLifecycleOwner, { _, _, _ -> }, { viewModel.loadNextPageIfLoaded() })
        launchOnViewStarted {
            viewModel.actions.collect { action ->
                when (action) {
                    SearchLessonsAction.Back -> findNavController().navigateUp()
                    // Retry is handled here by emptying the list and loading it again in the view
                    // model.
                    SearchLessonsAction.Retry -> viewModel.clearAndReload()
                    is SearchLessonsAction.ShowSales -> requireActivity().openPracticeSales(action.mode)
                    is SearchLessonsAction.OpenLesson -> requireActivity().openPracticeLesson(action.lessonArguments)
                }
            }
        }
    }
}

/** SearchLessonsFragment's argument: which practice lessons it searches. */
data class SearchLessonsFragmentArgs(val type: PracticeLessonsType) : NavArgs {
    /**
     * Writes the type under the same "type" key that fromBundle reads.
     */
    fun toBundle(): Bundle = bundleOf("type" to type)

    companion object {
        // navArgs looks up fromBundle as a static method by reflection, so it has to stay
        // @JvmStatic.
        @JvmStatic
        fun fromBundle(bundle: Bundle): SearchLessonsFragmentArgs {
            // getSerializable(String) is deprecated on newer platform levels. An absent value ends
            // in the exception below, and a value of another type makes the cast throw.
            @Suppress("DEPRECATION")
            val type = bundle.getSerializable("type") as PracticeLessonsType?
                ?: throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
            return SearchLessonsFragmentArgs(type)
        }
    }
}
