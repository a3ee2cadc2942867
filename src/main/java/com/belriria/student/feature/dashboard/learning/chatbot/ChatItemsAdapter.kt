/*
 * Shows the chat's conversation and its help menu as two RecyclerView list adapters, each updated
 * by whole lists handed to submitList. The chat adapter uses each row's layout id as its view
 * type, so one value picks the layout, inflates it and tells the binding apart at bind time. Text
 * and answer bindings get the item directly; [ChatItemBinder] fills every other row except shimmer
 * rows, which bind from their size alone. The help adapter always binds item_chatbot_help and sets
 * its label from the row's option.
 */
package com.belriria.student.feature.dashboard.learning.chatbot

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.chatbot.callbacks.ChatItemBinder
import app.chatbot.callbacks.ChatbotAnswer
import app.chatbot.callbacks.ChatbotChoice
import app.chatbot.callbacks.ChatbotImageItem
import app.chatbot.callbacks.ChatbotInputClickListener
import app.chatbot.callbacks.ChatbotImageMessage
import app.chatbot.callbacks.ChatbotListItem
import app.chatbot.callbacks.ChatbotLottieItem
import app.chatbot.callbacks.ChatbotMessage
import app.chatbot.callbacks.ChatbotProgressItem
import app.chatbot.callbacks.ChatbotSpeechItem
import app.databinding.BotTextItemBinding
import app.databinding.ChatbotHelpBinding
import app.databinding.FeedbackItemBinding
import com.belriria.student.BR
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.chatbot.messages.ChatbotMessage as HelpMessage

/**
 * The chat's rows: the bot's lines (a tap translates), the user's answers with their judgement, typing,
 * pictures and the goals reached. Each row is a data-binding layout that [ChatItemBinder] fills.
 */
class ChatItemsAdapter(fragment: ChatbotFragment, recyclerView: RecyclerView) :
    ListAdapter<ChatbotListItem, ChatItemsAdapter.Holder>(SameId) {

    /**
     * Built once per adapter and used on every bind.
     */
    private val binder = ChatItemBinder(fragment, recyclerView, 0)

    class Holder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Layout resource ids double as view types, so onCreateViewHolder can inflate viewType as it
     * is. A ChatbotMessage and a ChatbotChoice share one layout.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is ChatbotMessage, is ChatbotChoice -> R.layout.item_chatbot_bot_text
        is ChatbotAnswer -> R.layout.item_chatbot_answer
        is ChatbotImageMessage -> R.layout.item_chatbot_image
        is ChatbotLottieItem -> R.layout.item_chatbot_typing
        is ChatbotProgressItem -> R.layout.content_panel
        is ChatbotImageItem -> R.layout.stats
        is ChatbotSpeechItem -> R.layout.item_chatbot_audio
        is ChatbotListItem.Shimmer -> R.layout.shimmer_size
    }

    /**
     * viewType is a layout id from getItemViewType; inflating without attaching leaves adding the
     * view to the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        // A bot-text binding gets null for anything that is not a ChatbotMessage, such as a
        // ChatbotChoice. A feedback binding must hold a ChatbotAnswer, since the cast throws
        // otherwise.
        when (val binding = holder.binding) {
            is BotTextItemBinding -> binding.chatItem = item as? ChatbotMessage
            is FeedbackItemBinding -> binding.chatItem = item as ChatbotAnswer
        }
        // A shimmer row is drawn by its binding alone, from its size.
        if (item is ChatbotListItem.Shimmer) holder.binding.setVariable(BR.item, item) else binder(holder.binding, item)
        // Applies the bound values now rather than on the next frame, so a recycled row never
        // shows its previous item.
        holder.binding.executePendingBindings()
    }

    private object SameId : DiffUtil.ItemCallback<ChatbotListItem>() {
        /**
         * Rows are matched by id. An item replaced by a copy with the same id, such as an answer
         * gaining its feedback, rebinds in place instead of being removed and inserted.
         */
        override fun areItemsTheSame(oldItem: ChatbotListItem, newItem: ChatbotListItem) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: ChatbotListItem, newItem: ChatbotListItem) = oldItem == newItem
    }
}

/** The chat's help list (item_chatbot_help rows): the hint, highlighted after a wrong answer, and the translation. */
class ChatbotHelpAdapter(private val viewModel: ChatbotViewModel) :
    ListAdapter<HelpMessage, ChatbotHelpAdapter.Holder>(SameOption) {

    class Holder(val binding: ChatbotHelpBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_chatbot_help, parent, false))

    /**
     * The view model is bound with every row, so the row's own bindings can call back into it.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.binding.setVariable(BR.item, item)
        holder.binding.setViewModel(viewModel)
        // A tap on the row's text picks its help, as its button does.
        holder.binding.messageText.setOnClickListener(ChatbotInputClickListener(holder.binding, item))
        /**
         * The label comes only from the option, so a HINT row reads the hint string whether or not
         * it is highlighted.
         */
        holder.binding.messageText.setText(
            when (item.action.option) {
                ChatbotHelpOption.HINT -> R.string.chatbot_help_hint
                ChatbotHelpOption.TRANSLATION -> R.string.chatbot_help_translation
            }
        )
        holder.binding.executePendingBindings()
    }

    private object SameOption : DiffUtil.ItemCallback<HelpMessage>() {
        /**
         * Identity is the option, so when the HINT row's highlight toggles, that row is rebound
         * and not animated as a new one.
         */
        override fun areItemsTheSame(oldItem: HelpMessage, newItem: HelpMessage) = oldItem.action.option == newItem.action.option
        override fun areContentsTheSame(oldItem: HelpMessage, newItem: HelpMessage) = oldItem == newItem
    }
}
