/*
 * Forwards a chat message's content to the chatbot view model, but only when the message reports
 * itself clickable; in either case it returns Unit, so callers cannot tell whether anything was
 * forwarded.
 */
package app.chatbot.callbacks;

import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ChatbotAnswerAction implements Function0 {
    public final ChatbotListItem item;
    public final ChatbotFragment fragment;

    public ChatbotAnswerAction(ChatbotListItem item, ChatbotFragment fragment) {
        this.item = item;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        int marker = ChatbotFragment.marker;
        // The stored item is typed as a list item but must be a ChatbotMessage; any other type
        // throws ClassCastException here.
        ChatbotMessage chatbotMessage = (ChatbotMessage) this.item;
        if (chatbotMessage.isClickable()) {
            this.fragment.viewModel().onMessageClicked(chatbotMessage.getContent());
        }
        return Unit.INSTANCE;
    }
}
