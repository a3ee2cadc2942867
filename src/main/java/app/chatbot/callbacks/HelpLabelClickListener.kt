package app.chatbot.callbacks

import android.view.View
import app.databinding.ChatbotHelpBinding
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotViewModelItem

/** A tap on a help row's label (not on a link in it): the chat's view model translates the line, as for the bot's lines. */
class HelpLabelClickListener(
    private val binding: ChatbotHelpBinding,
    private val model: ChatbotViewModelItem.HelpItem,
) : View.OnClickListener {
    override fun onClick(view: View) {
        binding.viewModel?.onMessageClicked(model.help.content)
    }
}
