package com.belriria.student.feature.dashboard.practice.expression_list

import animation.SuspendedAnimationRunner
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
import recycler.MvvmListAdapter
import recycler.bindItems
import recycler.liftAppBarOnScroll
import recycler.observeItemActions
import scope.launchAndRepeatWithViewLifecycle
import ui.hideStatusBar
import ui.launchAndRepeatWithAnimation

class ExpressionListFragment : BaseFragment() {
    override lateinit var viewModel: ExpressionListViewModel
    lateinit var suspendedAnimationRunner: SuspendedAnimationRunner

    private var currentBinding: BaseExpressionListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; elsewhere it throws.
     */
    val binding get() = currentBinding!!

    private val args: ExpressionListFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set from nav args in onCreate, before the view exists, so the type is in place before
        // onViewCreated starts collecting screenTypeFlow.
        viewModel.screenType = args.type
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs on each view creation, including a return from the back stack.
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
        // The list is detached before the binding is dropped, so the adapter keeps no reference to
        // the destroyed view; binding throws once it is null.
        binding.expressionItems.adapter = null
        currentBinding = null
    }

    override fun onStart() {
        super.onStart()
        // The view model is told of visibility in step with onStart and onStop.
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        launchAndRepeatWithViewLifecycle {
            viewModel.screenTypeFlow.collect(ScreenTypeSubscriber(this@ExpressionListFragment))
        }

        launchAndRepeatWithViewLifecycle {
            viewModel.animationState.collect(ExpressionListStateCollector(this@ExpressionListFragment))
        }

        binding.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }

        val animationStateFlow = viewModel.animationState
        val root = binding.animationLayout.root
        launchAndRepeatWithAnimation(animationStateFlow, root, suspendedAnimationRunner)

        // Collection runs in the view lifecycle scope, so it stops when the view is destroyed.
        binding.expressionItems.bindItems(
            coroutineScope = viewLifecycleOwner.lifecycleScope,
            listItems = viewModel.expressionsFlow,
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

        binding.expressionItems.liftAppBarOnScroll(
            lifecycleOwner = viewLifecycleOwner,
            appBarLayout = binding.appbar
        )
    }

}
