package app.common

import android.view.View
import app.databinding.FeedbackItemBinding

/** Shows a chat answer's judgement indicator as its reveal begins ([kind] 1, the chat rows' one). */
class IndicatorAction(
    private val binding: FeedbackItemBinding,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        binding.messageFeedbackIndicator.visibility = View.VISIBLE
    }
}
