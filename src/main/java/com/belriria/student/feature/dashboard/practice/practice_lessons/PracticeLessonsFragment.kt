/*
 * Shows the lesson list for the type passed in the navigation arguments. The type is given to the
 * view model in onCreate, before any view exists. The view model is started and stopped together
 * with the fragment's onStart and onStop. onViewCreated launches a one-time subscription and a
 * repeating collection, then wires a list adapter fed by levelContentItems, along with click and
 * load handlers tied to the view's lifecycle. As in the other screens, the binding is valid only
 * between onCreateView and onDestroyView.
 */
package com.belriria.student.feature.dashboard.practice.practice_lessons

import practice.lessons.LessonLoadHandler
import app.chatbot.callbacks.ViewHolderFactory
import practice.lessons.LessonClickHandler
import practice.lessons.LessonItemAnimator
import practice.lessons.LessonItemCallback
import practice.lessons.LessonsCollectSubscription
import practice.lessons.LessonsSubscription
import practice.lessons.PracticeLessonsFragmentArgs
import practice.lessons.PracticeLessonsViewModel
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
import practice.lessons.LessonItemBinder
import lifecycle.launchCoroutine
import lifecycle.launchRepeatingCoroutine
import list.MvvmListAdapter
import recycler.bindHandlers
import list.bindAdapter

class PracticeLessonsFragment : BaseFragment() {
    private val args by navArgs<PracticeLessonsFragmentArgs>()
    override lateinit var viewModel: PracticeLessonsViewModel

    private var currentBinding: PracticeLessonsBinding? = null
    val binding: PracticeLessonsBinding
        get() = currentBinding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The type is set in onCreate, so it is applied once per fragment instance and not again
        // each time the view is recreated.
        viewModel.setScreenType(args.type)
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
        // The adapter is cleared before the binding is dropped, so the destroyed view's list and
        // holders are not kept reachable through the adapter.
        binding.lessonsRecyclerView.adapter = null
        currentBinding = null
    }

    override fun onStart() {
        super.onStart()
        // This call is paired with viewModel.onStop in onStop, so the view model's active period
        // follows the fragment's visible period.
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        launchCoroutine(LessonsSubscription(this))
        launchRepeatingCoroutine(LessonsCollectSubscription(this))

        with(binding.lessonsRecyclerView) {
            val lessons = viewModel.levelContentItems
            val listAdapter = MvvmListAdapter(
                    LessonItemBinder,
                    ViewHolderFactory(this@PracticeLessonsFragment, 1),
                callback = LessonItemCallback()
            )
            // Collection runs in the view's lifecycle scope, which is cancelled when the view is
            // destroyed, so a recreated view starts a fresh binding to the adapter.
            bindAdapter(viewLifecycleOwner.lifecycleScope, lessons, listAdapter)
            itemAnimator = LessonItemAnimator()
            // The handlers are tied to viewLifecycleOwner rather than to the fragment, so they
            // follow the lifetime of the current view.
            bindHandlers(
                viewLifecycleOwner,
                clickHandler = LessonClickHandler(this@PracticeLessonsFragment),
                loadHandler = LessonLoadHandler(this@PracticeLessonsFragment)
            )
        }
    }

}
