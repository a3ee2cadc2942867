package com.belriria.student.feature.dashboard.learning.chatbot

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.chatbot.callbacks.ChatbotAnswer
import app.chatbot.callbacks.ChatbotAnswerAction
import app.chatbot.callbacks.ChatbotAnswerClickListener
import app.chatbot.callbacks.ChatbotChoice
import app.chatbot.callbacks.ChatbotChoiceClickListener
import app.chatbot.callbacks.ChatbotImageItem
import app.chatbot.callbacks.ChatbotListItem
import app.chatbot.callbacks.ChatbotLottieItem
import app.chatbot.callbacks.ChatbotMessage
import app.chatbot.callbacks.ChatbotProgressItem
import app.chatbot.callbacks.ChatbotSpeechItem
import app.databinding.ChatbotHelpBinding
import com.belriria.student.BR
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.chatbot.messages.ChatbotMessage as HelpMessage

/** The chat's rows: the bot's lines (a tap translates), the user's answers with their judgement, typing and stars. */
class ChatItemsAdapter(private val fragment: ChatbotFragment) : ListAdapter<ChatbotListItem, ChatItemsAdapter.Holder>(SameId) {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is ChatbotMessage, is ChatbotSpeechItem, is ChatbotChoice -> R.layout.item_chatbot_bot_text
        is ChatbotAnswer -> R.layout.item_chatbot_answer
        is ChatbotLottieItem, is ChatbotProgressItem, is ChatbotImageItem -> R.layout.item_chatbot_status
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val view = holder.itemView
        when (val item = getItem(position)) {
            is ChatbotMessage -> bindLine(view, item.text, item.translation) { ChatbotAnswerAction(item, fragment).invoke() }
            is ChatbotSpeechItem -> bindLine(view, item.text, null) { fragment.viewModel.onAudioIconClickedForMessage(item) }
            is ChatbotChoice -> bindLine(view, item.text, null, ChatbotChoiceClickListener(item, fragment)::onClick)
            is ChatbotAnswer -> {
                val text = view.requireViewById<TextView>(R.id.answer1)
                text.text = item.text
                text.setOnClickListener(ChatbotAnswerClickListener(item, fragment))
                val feedback = view.requireViewById<TextView>(R.id.feedback_text)
                val judgement = item.feedback
                feedback.visibility = if (judgement == null) View.INVISIBLE else View.VISIBLE
                feedback.setText(if (judgement?.isCorrect == true) R.string.chatbot_answer_right else R.string.chatbot_answer_wrong)
                // Shown once revealed: the chat marks the judgement as seen.
                if (judgement?.shouldAnimate == true) feedback.post { fragment.viewModel.onFeedbackHidden(item.id) }
            }
            is ChatbotLottieItem -> (view as TextView).setText(R.string.chatbot_typing)
            is ChatbotProgressItem -> (view as TextView).text = "★".repeat(item.progress.coerceIn(0, SLOTS)) + "☆".repeat(SLOTS - item.progress.coerceIn(0, SLOTS))
            is ChatbotImageItem -> (view as TextView).text = null
        }
    }

    private fun bindLine(view: View, text: String, translation: String?, onClick: (View) -> Unit) {
        view.requireViewById<TextView>(R.id.label).apply {
            this.text = text
            setOnClickListener(onClick)
        }
        view.requireViewById<TextView>(R.id.translation).apply {
            this.text = translation
            visibility = if (translation == null) View.GONE else View.VISIBLE
        }
    }

    private object SameId : DiffUtil.ItemCallback<ChatbotListItem>() {
        override fun areItemsTheSame(oldItem: ChatbotListItem, newItem: ChatbotListItem) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: ChatbotListItem, newItem: ChatbotListItem) = oldItem == newItem
    }

    private companion object {
        const val SLOTS = 3
    }
}

/** The chat's help list (item_chatbot_help rows): the hint, highlighted after a wrong answer, and the translation. */
class ChatbotHelpAdapter(private val viewModel: ChatbotViewModel) :
    ListAdapter<HelpMessage, ChatbotHelpAdapter.Holder>(SameOption) {

    class Holder(val binding: ChatbotHelpBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_chatbot_help, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.binding.setVariable(BR.item, item)
        holder.binding.setViewModel(viewModel)
        holder.binding.messageText.setText(
            when (item.action.option) {
                ChatbotHelpOption.HINT -> R.string.chatbot_help_hint
                ChatbotHelpOption.TRANSLATION -> R.string.chatbot_help_translation
            }
        )
        holder.binding.executePendingBindings()
    }

    private object SameOption : DiffUtil.ItemCallback<HelpMessage>() {
        override fun areItemsTheSame(oldItem: HelpMessage, newItem: HelpMessage) = oldItem.action.option == newItem.action.option
        override fun areContentsTheSame(oldItem: HelpMessage, newItem: HelpMessage) = oldItem == newItem
    }
}
