/*
 * Turns a list of expressions into a swipeable pager of flash-card fragments and keeps the view
 * model's selected page in step with the pager. onCreate hands the argument list to the view model
 * only while the view model holds none. onViewCreated collects the view model's list into the
 * adapter, and the page callback reports each selected index back. The binding exists only between
 * onCreateView and onDestroyView, while audio is stopped only when the fragment itself is
 * destroyed.
 */
package com.belriria.student.feature.dashboard.learning.flash_card

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.viewpager2.widget.ViewPager2
import app.databinding.FlashCardBinding
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.belriria.student.model.learning.expression.Expression
import lifecycle.launchOnViewCreated
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import flashcard.FlashCardArgs
import viewlifecycle.repeatOnViewLifecycle

/**
 * The lesson's flash cards, a page each: the next button turns the page, and after the last tells the
 * parent screen the pager is finished (with the favourite flags); each page shown is reported to it too.
 */
class FlashCardsPagerFragment : BaseFragment() {

    /**
     * Read in onCreate, so it must be assigned before that runs.
     */
    override lateinit var viewModel: FlashCardsPagerView

    /**
     * Non-null only from onCreateView until onDestroyView; reading binding outside that window
     * throws.
     */
    private var currentBinding: FlashCardBinding? = null
    val binding: FlashCardBinding get() = currentBinding!!

    private val onPageChange = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // Ignores a position the view model's current list lacks, e.g. position 3 while the
            // list holds 2 expressions.
            if (position in viewModel.expressions.value.indices) viewModel.selectPage(position)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val expressions = arguments?.let { BundleCompat.getParcelableArrayList(it, EXPRESSIONS, Expression::class.java) }
        // Once the view model holds expressions, the arguments are not applied again, so its
        // existing list and instruction state are kept.
        if (expressions != null && viewModel.expressions.value.isEmpty()) {
            // requireArguments cannot fail here, because a non-null list was just read from the
            // arguments.
            viewModel.showExpressions(expressions, requireArguments().getBoolean(INSTRUCTION_VISIBLE))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        currentBinding = DataBindingUtil.inflate(inflater, R.layout.flash_card, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setFlashCardViewModel(viewModel)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = CardsAdapter()
        binding.cardPager.adapter = adapter
        // Unregistered in onDestroyView, so the callback never outlives this view.
        binding.cardPager.registerOnPageChangeCallback(onPageChange)
        binding.actionButton.setOnClickListener { viewModel.onNextButtonClicked() }
        repeatOnViewLifecycle {
            viewModel.expressions.collect @SuppressLint("NotifyDataSetChanged") {
                // The whole list is swapped each time, so the adapter is refreshed as a whole
                // rather than by item.
                adapter.expressions = it
                adapter.notifyDataSetChanged()
            }
        }
        launchOnViewCreated { ActionsSubscriptionCoroutine() }
    }

    override fun onDestroyView() {
        // Must run before currentBinding is cleared below, since it reaches the pager through
        // binding.
        binding.cardPager.unregisterOnPageChangeCallback(onPageChange)
        super.onDestroyView()
        currentBinding = null
    }

    override fun onDestroy() {
        // Runs in onDestroy rather than onDestroyView, so a view teardown alone does not stop
        // playback.
        viewModel.stopAudio()
        super.onDestroy()
    }

    /** A flash card a page. */
    private inner class CardsAdapter : FragmentStateAdapter(this) {
        var expressions: List<Expression> = emptyList()

        override fun getItemCount() = expressions.size

        /**
         * Page ids are the expression ids, so they should be unique in the list; containsItem must
         * agree with them so saved page fragments are matched when the list changes.
         */
        override fun getItemId(position: Int) = expressions[position].id

        override fun containsItem(itemId: Long) = expressions.any { it.id == itemId }

        /**
         * Each page receives its expression through FlashCardArgs in its arguments bundle.
         */
        override fun createFragment(position: Int): Fragment =
            FlashCardFragment().apply { arguments = FlashCardArgs(expressions[position]).toBundle() }
    }

    companion object {
        const val EXPRESSIONS = "expressions"
        const val INSTRUCTION_VISIBLE = "is_instruction_visible"

        fun newInstance(expressions: List<Expression>, isInstructionVisible: Boolean = false) = FlashCardsPagerFragment().apply {
            // Wrapped in an ArrayList so the bundle holds a list onCreate can read back as
            // parcelables under the same key.
            arguments = bundleOf(EXPRESSIONS to ArrayList(expressions), INSTRUCTION_VISIBLE to isInstructionVisible)
        }
    }
}
