/*
 * Shows a bottom-sheet dialog that lists speed items for the topic named in the navigation
 * arguments. The view model is set up with that topic id in onCreate, before any view is built.
 * onCreateView inflates the binding and hands it the view model. onViewCreated starts
 * ConversationSpeedEvents and binds speedItems() to a RecyclerView with a divider decoration and
 * no item animator. It differs from the guide screen by telling the view model when the dialog is
 * dismissed. The binding exists only between onCreateView and onDestroyView.
 */
package com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.conversation_speed

import databinding.ConversationSpeedBinding

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs

import com.belriria.student.architecture.base.BaseBottomSheetDialogFragment

import conversationspeed.ConversationSpeedEvents
import conversationspeed.ConversationSpeedFragmentArgs
import conversationspeed.ConversationSpeedViewModel

import decoration.ListItemDecoration

import diff.ClassDiffItemCallback

import javax.inject.Inject

import list.MvvmListAdapter
import list.addDecoration
import list.bindList

import util.launchOnViewLifecycle

import app.lambdas2.ViewFactoryLambda

class ConversationSpeedFragment : BaseBottomSheetDialogFragment() {

    @Inject
    override lateinit var viewModel: ConversationSpeedViewModel

    private var currentBinding : ConversationSpeedBinding ?= null
    /**
     * Lazily resolved from the fragment's arguments, first read in onCreate.
     */
    private val args: ConversationSpeedFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, so speedItems() and the binding see a view model that already
        // has its topic.
        viewModel.initialize(args.getTopicId())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        currentBinding = DataBindingUtil.inflate<ConversationSpeedBinding>(inflater, 2131558494, container, false)
        return currentBinding!!.apply {
            lifecycleOwner = viewLifecycleOwner
            // The qualified this keeps the assignment from reading the binding's own viewModel
            // property inside apply.
            viewModel = this@ConversationSpeedFragment.viewModel
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is dropped with the view, so the !! reads elsewhere are valid only while a
        // view exists.
        currentBinding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The view model is told before the base class handles the dismissal, so this runs for
        // every dismissal that reaches onDismiss.
        viewModel.onDialogDismissed()
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The events handler gets this fragment, and its launch is tied to the view lifecycle.
        launchOnViewLifecycle(this, ConversationSpeedEvents(this, null))

        val recyclerView = currentBinding!!.recyclerView
        // Items come from speedItems() and are collected in the view lifecycle scope, drawn
        // through ClassDiffItemCallback and a ViewFactoryLambda.
        recyclerView.bindList(
            viewLifecycleOwner.lifecycleScope,
            viewModel.speedItems(),
            MvvmListAdapter(
                ClassDiffItemCallback(),
                ViewFactoryLambda(this, 4)
            )
        )
        // The decoration is built from the RecyclerView's own context.
        recyclerView.addDecoration(ListItemDecoration(recyclerView.context))
        // With no item animator, speed list changes appear at once without change animations.
        recyclerView.itemAnimator = null
    }

}
