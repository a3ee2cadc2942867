/*
 * Shows a bottom-sheet dialog with the conversation guide for one topic. onCreate reads the topic
 * id from the navigation arguments and passes it to the view model, before any view exists.
 * onCreateView inflates the binding and gives it the view model and the view's lifecycle owner.
 * onViewCreated starts ConversationGuideEvents through launchOnViewLifecycle and binds
 * guideItems() to the RecyclerView through an MvvmListAdapter using IdDiffItemCallback. The
 * binding reference is held only between onCreateView and onDestroyView.
 */
package com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.conversation_guide

import databinding.ConversationGuideBinding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs

import com.belriria.student.architecture.base.BaseBottomSheetDialogFragment

import conversationguide.ConversationGuideEvents
import conversationguide.ConversationGuideFragmentArgs
import conversationguide.ConversationGuideViewModel

import diff.IdDiffItemCallback

import itemfactory.ItemViewFactoryLambda

import javax.inject.Inject

import list.MvvmListAdapter
import list.bindList

import util.launchOnViewLifecycle

class ConversationGuideFragment : BaseBottomSheetDialogFragment() {

    @Inject
    override lateinit var viewModel: ConversationGuideViewModel
    private var currentBinding : ConversationGuideBinding ?= null
    /**
     * navArgs reads the fragment's arguments lazily, on first access, which happens in onCreate.
     */
    private val args: ConversationGuideFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, so the view model has its topic before the binding or the list
        // reads from it.
        viewModel.initialize(args.getTopicId())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        currentBinding = DataBindingUtil.inflate<ConversationGuideBinding>(inflater, 2131558493, container, false)
        return currentBinding!!.apply {
            lifecycleOwner = viewLifecycleOwner
            // The qualified this is needed: inside apply, a bare viewModel would mean the
            // binding's own property, which would then be assigned to itself.
            viewModel = this@ConversationGuideFragment.viewModel
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Nothing may read the binding after this point, since the !! reads would throw.
        currentBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchOnViewLifecycle(this, ConversationGuideEvents(this, null))

        // guideItems() is called again on each view creation, and the result is collected in the
        // view lifecycle scope.
        currentBinding!!.recyclerView.bindList(
            viewLifecycleOwner.lifecycleScope,
            viewModel.guideItems(),
            MvvmListAdapter(
                IdDiffItemCallback(),
                ItemViewFactoryLambda(this, 3)
            )
        )
    }

}
