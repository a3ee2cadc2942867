/*
 * Shows a scrolling list of expressions for the screen type given in the navigation arguments. The
 * type goes to the view model in onCreate, and the fragment's start and stop are passed on to it.
 * Once the view is created, the view model's actions and screen type are collected while the view
 * is started. The list is fed from expressionsFlow through a diffing adapter, with handlers for
 * item taps, item actions and the sound button. Reaching the bottom of the list is reported back
 * to the view model.
 */
package com.belriria.student.feature.dashboard.practice.expression_list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import common.SoundButtonClickHandler
import app.databinding.BaseExpressionListBinding
import expression.ExpressionItemBinder
import expressionlist.ExpressionClickHandler
import expressionlist.ExpressionItemActionHandler
import expressionlist.ExpressionItemComparator
import app.practice.expression_list.ExpressionListFragmentArgs
import expressionlist.ExpressionListStateCollector
import app.practice.expression_list.ExpressionListViewModel
import app.practice.expression_list.ScreenTypeSubscriber
import list.MvvmListAdapter
import list.addScrollCallbacks
import list.bindAdapter
import recycler.liftAppBarOnScroll
import recycler.observeItemActions
import lifecycle.launchOnViewStarted
import ui.hideStatusBar

class ExpressionListFragment : BaseFragment() {
    override lateinit var viewModel: ExpressionListViewModel

    private var currentBinding: BaseExpressionListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    val binding get() = currentBinding!!

    private val args: ExpressionListFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Done in onCreate so the view model knows the screen type before any view or collector
        // exists. navArgs throws if the fragment has no arguments.
        viewModel.setScreenType(args.type)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The status bar is styled on every view creation, so returning from the back stack
        // applies it again.
        requireActivity()
            .hideStatusBar(
                statusBarColor = R.color.practice_on_primary_light
            )
        currentBinding = DataBindingUtil.inflate<BaseExpressionListBinding>(
            inflater,
            R.layout.f_expression_list,
            container,
            false
        ).apply {
            lifecycleOwner = viewLifecycleOwner
            viewModel = this@ExpressionListFragment.viewModel
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detach the adapter while the binding is still readable, before currentBinding is
        // cleared.
        binding.expressionItems.adapter = null
        currentBinding = null
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The two subscriptions run in separate blocks, so a collection that never completes does
        // not hold up the other.
        launchOnViewStarted {
            ScreenTypeSubscriber().subscribe(this@ExpressionListFragment)
        }

        launchOnViewStarted {
            viewModel.actions.collect(ExpressionListStateCollector(this@ExpressionListFragment))
        }

        binding.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }

        // Items come from expressionsFlow in the view lifecycle scope. ExpressionItemComparator
        // lets the adapter apply only changed rows.
        binding.expressionItems.bindAdapter(
            viewLifecycleOwner.lifecycleScope,
            viewModel.expressionsFlow,
            adapter = MvvmListAdapter(
                view = ExpressionItemBinder,
                onItemClick = ExpressionClickHandler(this),
                diffCallback = ExpressionItemComparator()
            )
        )

        binding.expressionItems.observeItemActions(
            lifecycleOwner = viewLifecycleOwner,
            onItemClick = ExpressionItemActionHandler(this),
            onContextAction = SoundButtonClickHandler(this)
        )

        // The scroll callback does nothing. Only the bottom-reached callback does work, passing
        // the event to the view model.
        binding.expressionItems.addScrollCallbacks(viewLifecycleOwner, { _, _, _ -> }, { viewModel.onListBottomReached() })

        // Ties the app bar's lifted state to the list's scroll position for as long as the view
        // lives.
        binding.expressionItems.liftAppBarOnScroll(
            lifecycleOwner = viewLifecycleOwner,
            appBarLayout = binding.appbar
        )
    }

}
