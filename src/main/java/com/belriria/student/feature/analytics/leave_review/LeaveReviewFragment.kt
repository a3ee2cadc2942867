/*
 * Shows the review screen, forwards its like, dislike, text and send inputs to
 * LeaveReviewViewModel, and mirrors the view model's state back into the views. The review type is
 * read from the arguments once, in onCreate. The selection and Send's enabled state follow the
 * view model's flows, and one-shot events close the screen, show a thanks toast or open the store.
 */
package com.belriria.student.feature.analytics.leave_review

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.navigation.fragment.findNavController
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import extensions.observe
import kotlinx.coroutines.launch
import store.StoreOpener

/** Leaving a review (argument "reviewType"): like or dislike, a text, Send. */
class LeaveReviewFragment : BaseFragment() {
    /**
     * This must be assigned before onCreate reads it. BaseFragment.onAttach injects the fragment,
     * and that runs first.
     */
    override lateinit var viewModel: LeaveReviewViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument, or one that is not a ReviewType, leaves the view model's type
        // unchanged.
        @Suppress("DEPRECATION")
        (arguments?.getSerializable("reviewType") as? ReviewType)?.let(viewModel::setType)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_leave_review, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val like = view.requireViewById<View>(R.id.review_like)
        val dislike = view.requireViewById<View>(R.id.review_dislike)
        val send = view.requireViewById<View>(R.id.review_send)
        like.setOnClickListener { viewModel.like() }
        dislike.setOnClickListener { viewModel.dislike() }
        send.setOnClickListener { viewModel.sendReview() }
        // Each edit writes the whole current text into description. The value is null only if the
        // Editable itself is null.
        view.requireViewById<EditText>(R.id.review_description).doAfterTextChanged { viewModel.description.value = it?.toString() }
        observe {
            launch { viewModel.isSendEnabled.collect { send.isEnabled = it } }
            launch {
                viewModel.isLiked.collect {
                    // isLiked has three states: null selects neither button, true selects like
                    // only, and false selects dislike only.
                    like.isSelected = it == true
                    dislike.isSelected = it == false
                }
            }
            launch { viewModel.events.collect(::onAction) }
        }
    }

    private fun onAction(action: LeaveReviewAction) {
        when (action) {
            // ClosePage pops the current destination off the navigation back stack, closing this
            // screen.
            LeaveReviewAction.ClosePage -> findNavController().popBackStack()
            LeaveReviewAction.ShowThanks -> Toast.makeText(requireContext(), R.string.review_thanks, Toast.LENGTH_SHORT).show()
            LeaveReviewAction.ShowRateApp -> StoreOpener.openStore(requireActivity())
        }
    }
}
