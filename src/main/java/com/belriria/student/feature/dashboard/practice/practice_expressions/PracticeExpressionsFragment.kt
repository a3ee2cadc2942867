/*
 * Renders the practice expressions screen: statistics tickers, a vocabulary strength animation and
 * a grid of expression categories fed from the view model. The binding exists only between
 * onCreateView and onDestroyView, and the work started in onViewCreated and onStart reads it
 * during that window. onStart reads the first statistics value and attaches a strength animation
 * listener. onStop removes every listener and cancels the animation, so listeners do not
 * accumulate over repeated start and stop cycles. Scroll observation is posted so it begins only
 * after the scroll view has been laid out.
 */
package com.belriria.student.feature.dashboard.practice.practice_expressions

import ui.observeScroll
import practice.expressions.ExpressionItemCallback
import practice.expressions.ExpressionItemFactory
import app.lambdas2.setFont
import practice.expressions.CollectSubscription
import practice.expressions.ExpressionItemAnimator
import practice.expressions.PracticeExpressionsSubscription
import practice.expressions.PracticeExpressionsView
import practice.expressions.PracticePagerTooltipFactory
import practice.expressions.ScrollContainerListener
import practice.expressions.StrengthAnimationListener
import practice.expressions.VocabularyStrengthTooltipFactory
import app.databinding.ExpressionsBindingBase
import ui.lazyBalloon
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
import kotlinx.coroutines.flow.first
import lifecycle.launchCoroutine
import lifecycle.launchRepeatingCoroutine
import practice.expressions.ExpressionSpacingDecoration
import practice.expressions.ExpressionItemBinder
import list.MvvmListAdapter
import list.bindAdapter

class PracticeExpressionsFragment : BaseFragment() {
    override lateinit var viewModel: PracticeExpressionsView

    private var currentBinding: ExpressionsBindingBase? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView, because
     * currentBinding is null outside that window.
     */
    val binding: ExpressionsBindingBase
        get() = currentBinding!!

    val practicePagerTooltip: Balloon by lazyBalloon(PracticePagerTooltipFactory())

    val practiceVocabularyStrengthTooltip: Balloon by lazyBalloon(VocabularyStrengthTooltipFactory())

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        currentBinding = DataBindingUtil.inflate(
            inflater, R.layout.expressions_binding, container, false
        )
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is detached before the binding is dropped, so the list view and its holders
        // can be released along with the view while the fragment lives on.
        binding.expressionsRecyclerView.adapter = null
        currentBinding = null
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()

        launchCoroutine {
            // first() suspends until the statistics emit once and then stops collecting, so only
            // that value's progress reaches the listener.
            val score = viewModel.expressionStatistics.first().progress
            binding.vocabularyCount.animation.addAnimatorListener(
                StrengthAnimationListener(this@PracticeExpressionsFragment, score)
            )
        }
    }

    override fun onStop() {
        super.onStop()
        // Every onStart adds a new listener, so all of them must be removed here, or the next
        // start would stack another one.
        with(binding.vocabularyCount.animation) {
            removeAllAnimatorListeners()
            cancelAnimation()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        launchCoroutine(PracticeExpressionsSubscription(this))

        listOf<TickerView>(
            binding.vocabularyCount.ticker,
            binding.activeCounter.valueTicker,
            binding.passiveCounter.valueTicker,
            binding.favouriteCounter.valueTicker
        ).forEach { tickerView: TickerView ->
            tickerView.setFont(R.font.atnavigation_circularptro_bold)
        }

        with(binding.expressionsRecyclerView) {
            // The span count comes from a resource, so it can differ by configuration; the same
            // value goes to the decoration so that the spacing matches the columns.
            val spanCount = resources.getInteger(R.integer.config_expressions_span_count)
            // toInt truncates the pixel dimension, so for example 12.75 px becomes 12.
            val spacing = resources.getDimension(R.dimen.expression_item_spacing).toInt()
            val lifecycleScope = viewLifecycleOwner.lifecycleScope
            val expressions = viewModel.expressionCategoryItems
            val listAdapter = MvvmListAdapter(
                view = ExpressionItemBinder(),
                onItemClick = ExpressionItemFactory(this@PracticeExpressionsFragment),
                diffCallback = ExpressionItemCallback(),
            )
            layoutManager = GridLayoutManager(context, spanCount)
            // Because the view's lifecycle scope is passed, work launched in that scope is
            // cancelled when the view is destroyed rather than when the fragment is destroyed.
            bindAdapter(lifecycleScope, expressions, listAdapter)
            addItemDecoration(ExpressionSpacingDecoration(spanCount, spacing))
            itemAnimator = ExpressionItemAnimator()
        }

        // Inside run, this is the binding, and it is handed on to observeScrollContainer; the
        // owner is captured now rather than when the posted block runs.
        currentBinding?.run {
            val owner = viewLifecycleOwner
            scrollView.post { observeScrollContainer(owner, this) }
        }

        launchRepeatingCoroutine(CollectSubscription(this))
    }

    // Follows the scroll container of the current view while the given owner is alive
    fun observeScrollContainer(owner: LifecycleOwner, expressionsBinding: ExpressionsBindingBase) {
        // The posted block may run after onDestroyView has cleared the binding, and in that case
        // the null check skips the observation.
        currentBinding?.let {
            it.scrollView.observeScroll(owner, ScrollContainerListener(this, expressionsBinding))
        }
    }
}
