/*
 * Shows a bottom-sheet dialog that lists the view model's menuItems in a RecyclerView, and hands a
 * DrariRiaEvents handler and an AudioPlayer to launchOnViewLifecycle. The binding is created in
 * onCreateView, used in onViewCreated and released in onDestroyView, so every read of it must fall
 * between those callbacks. The list is bound in the view lifecycle scope and drawn through an
 * MvvmListAdapter built from ClassDiffItemCallback and a ViewFactoryLambda.
 */
package com.belriria.student.feature.dashboard.learning.lesson.lesson_menu

import databinding.LessonMenuBinding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope

import com.belriria.student.architecture.base.BaseBottomSheetDialogFragment

import decoration.ListItemDecoration

import diff.ClassDiffItemCallback

import javax.inject.Inject

import drariria.AudioPlayer
import drariria.DrariRiaEvents
import drariria.DrariRiaViewModel

import list.MvvmListAdapter
import list.addDecoration
import list.bindList

import app.lesson.coroutines.LessonSharedViewModel

import util.launchOnViewLifecycle

import app.lambdas2.ViewFactoryLambda

class DrariRiaFragment : BaseBottomSheetDialogFragment() {

    @Inject
    lateinit var adapterFactory: LessonSharedViewModel
    @Inject
    override lateinit var viewModel: DrariRiaViewModel
    /**
     * Non-null only from onCreateView until onDestroyView, and every !! read in this class relies
     * on that window.
     */
    private var currentBinding : LessonMenuBinding ?= null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        currentBinding = DataBindingUtil.inflate<LessonMenuBinding>(inflater, 2131558519, container, false)
        // Using the view's lifecycle owner, not the fragment's, stops bound observers when the
        // view is destroyed, even though the dialog fragment may live on.
        currentBinding!!.lifecycleOwner = viewLifecycleOwner
        return currentBinding!!.root
    }

    override fun onDestroyView() {
        // The adapter is detached here, while the binding is still set, because the binding is set
        // to null after super returns.
        currentBinding!!.recyclerView.adapter = null
        super.onDestroyView()
        currentBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each handler is built with this fragment, and the fragment is also passed to
        // launchOnViewLifecycle.
        launchOnViewLifecycle(this, DrariRiaEvents(this, null))
        launchOnViewLifecycle(this, AudioPlayer(this, null))

        val recyclerView = currentBinding!!.recyclerView
        // bindList gets the view lifecycle scope, so the menuItems subscription ends with this
        // view rather than with the fragment.
        recyclerView.bindList(
            viewLifecycleOwner.lifecycleScope,
            viewModel.menuItems,
            MvvmListAdapter(
                ClassDiffItemCallback(),
                ViewFactoryLambda(this, 3)
            )
        )
        recyclerView.addDecoration(ListItemDecoration(recyclerView.context))
        // With no item animator, list changes appear at once without change animations.
        recyclerView.itemAnimator = null
    }

}
