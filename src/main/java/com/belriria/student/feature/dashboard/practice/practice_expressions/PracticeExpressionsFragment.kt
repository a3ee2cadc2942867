package com.belriria.student.feature.dashboard.practice.practice_expressions

import Eb.observeScroll
import G8.ExpressionItemCallback
import G8.ExpressionItemFactory
import H7.setFont
import I8.CollectSubscription
import I8.ExpressionItemAnimator
import I8.PracticeExpressionsSubscription
import I8.PracticeExpressionsView
import I8.PracticePagerTooltipFactory
import I8.ScrollContainerListener
import I8.StrengthAnimationListener
import I8.VocabularyStrengthTooltipFactory
import app.databinding.ExpressionsBindingBase
import ab.lazyBalloon
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.robinhood.ticker.TickerView
import com.skydoves.balloon.Balloon
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import lb.launchCoroutine
import lb.launchRepeatingCoroutine
import rb.ExpressionSpacingDecoration
import sb.ExpressionItemBinder
import tb.MvvmListAdapter
import tb.bindListAdapter
import tb.setItemDecoration

class PracticeExpressionsFragment : BaseFragment() {
    @Inject
    lateinit var viewModel: PracticeExpressionsView

    override val baseViewModel: PracticeExpressionsView
        get() {
            return viewModel
        }

    /**
     * This is non-null only from onCreateView until onDestroyView, and the binding getter throws
     * outside that window.
     */
    private var currentBinding: ExpressionsBindingBase? = null
    val binding: ExpressionsBindingBase
        get() = currentBinding!!

    val practicePagerTooltip: Balloon by lazyBalloon(PracticePagerTooltipFactory())

    val practiceVocabularyStrengthTooltip: Balloon by lazyBalloon(VocabularyStrengthTooltipFactory(0))

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        currentBinding = DataBindingUtil.inflate(
            inflater, R.layout.expressions_binding, container, false
        )
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is detached before the binding is dropped so that it no longer references
        // the destroyed view hierarchy.
        binding.expressionsRecyclerView.adapter = null
        currentBinding = null
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()

        // Only the first emission of statistics is read, so the animation uses the score available
        // at start and ignores later updates.
        launchCoroutine {
            val score = viewModel.statistics.first().score
            binding.vocabularyStrength.strengthAnimation.i(
                StrengthAnimationListener(this@PracticeExpressionsFragment, score)
            )
        }
    }

    override fun onStop() {
        super.onStop()
        // This runs on every stop and pairs with the listener that onStart attaches each time the
        // fragment becomes visible.
        with(binding.vocabularyStrength.strengthAnimation) {
            m()
            p()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        launchCoroutine(PracticeExpressionsSubscription(this, null))

        listOf<TickerView>(
            binding.vocabularyStrength.strengthTicker,
            binding.statisticLeft.valueTicker,
            binding.statisticMiddle.valueTicker,
            binding.statisticRight.valueTicker
        ).forEach { tickerView: TickerView ->
            tickerView.setFont(R.font.atnavigation_circularptro_bold)
        }

        with(binding.expressionsRecyclerView) {
            // The span count comes from resources and can differ per configuration, so the same
            // value must feed both the grid layout and the spacing decoration.
            val spanCount = resources.getInteger(R.integer.config_expressions_span_count)
            // toInt() truncates to whole pixels, so 12.6 becomes 12.
            val spacing = resources.getDimension(R.dimen.expression_item_spacing).toInt()
            // The view lifecycle scope ends list collection when the view is destroyed, even if
            // the fragment itself survives.
            val lifecycleScope = viewLifecycleOwner.lifecycleScope
            val expressions = viewModel.expressions
            val listAdapter = MvvmListAdapter(
                ExpressionItemBinder(),
                ExpressionItemFactory(this@PracticeExpressionsFragment, 1),
                ExpressionItemCallback(2),
            )
            bindListAdapter(
                lifecycleScope = lifecycleScope,
                list = expressions,
                adapter = listAdapter,
                layoutManager = GridLayoutManager(context, spanCount)
            )
            setItemDecoration(ExpressionSpacingDecoration(spanCount, spacing))
            itemAnimator = ExpressionItemAnimator()
        }

        currentBinding?.run {
            val owner = viewLifecycleOwner
            // Posting defers observation until the scroll container has been attached and laid
            // out, and the owner is captured now, while the view exists.
            scrollContainer.post { observeScrollContainer(owner, this) }
        }

        launchRepeatingCoroutine(CollectSubscription(this, null))
    }

    // Follows the scroll container of the current view while the given owner is alive
    fun observeScrollContainer(owner: LifecycleOwner, expressionsBinding: ExpressionsBindingBase) {
        // The posted callback can run after onDestroyView, so the binding is checked again and
        // nothing is observed once it is gone.
        currentBinding?.let {
            it.scrollContainer.observeScroll(owner, ScrollContainerListener(this, expressionsBinding))
        }
    }
}
