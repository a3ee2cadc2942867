package com.belriria.student.feature.dashboard.practice.practice_lessons

import G7.LessonLoadHandler
import I7.ViewHolderFactory
import J8.LessonClickHandler
import J8.LessonItemAnimator
import J8.LessonItemCallback
import J8.LessonsCollectSubscription
import J8.LessonsSubscription
import J8.PracticeLessonsFragmentArgs
import J8.PracticeLessonsViewModel
import app.databinding.PracticeLessonsBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import ha.LessonItemBinder
import javax.inject.Inject
import lb.launchCoroutine
import lb.launchRepeatingCoroutine
import tb.MvvmListAdapter
import tb.bindHandlers
import tb.bindListAdapter

class PracticeLessonsFragment : BaseFragment() {
    private val args by navArgs<PracticeLessonsFragmentArgs>()
    @Inject
    lateinit var viewModel: PracticeLessonsViewModel

    override val baseViewModel: PracticeLessonsViewModel
        get() {
            return viewModel
        }

    private var currentBinding: PracticeLessonsBinding? = null
    /**
     * This throws if read before onCreateView or after onDestroyView.
     */
    val binding: PracticeLessonsBinding
        get() = currentBinding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialising in onCreate runs once per fragment instance, so recreating the view does
        // not initialise the type again.
        viewModel.initialize(args.type)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        currentBinding = DataBindingUtil.inflate(
            inflater, R.layout.practice_lessons, container, false
        )
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is detached first so that it drops its references to the destroyed
        // RecyclerView.
        binding.lessonsRecyclerView.adapter = null
        currentBinding = null
    }

    override fun onStart() {
        super.onStart()
        // onStart and onStop bracket the visible period, and each call here pairs with the one in
        // onStop.
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both subscriptions start here so they follow this view's lifecycle rather than the
        // fragment's.
        launchCoroutine(LessonsSubscription(this, null))
        launchRepeatingCoroutine(LessonsCollectSubscription(this, null))

        with(binding.lessonsRecyclerView) {
            val lessons = viewModel.getLessons()
            val listAdapter = MvvmListAdapter(
                    LessonItemBinder,
                    ViewHolderFactory(this@PracticeLessonsFragment, 1),
                callback = LessonItemCallback(0)
            )
            // Lessons are collected in the view lifecycle scope, so updates stop when the view is
            // destroyed.
            bindListAdapter(viewLifecycleOwner.lifecycleScope, list = lessons, adapter = listAdapter)
            itemAnimator = LessonItemAnimator()
            // The handlers are bound to the view lifecycle owner so that they are released
            // together with the view.
            bindHandlers(
                viewLifecycleOwner,
                clickHandler = LessonClickHandler(this@PracticeLessonsFragment),
                loadHandler = LessonLoadHandler(this@PracticeLessonsFragment, 3)
            )
        }
    }

}
