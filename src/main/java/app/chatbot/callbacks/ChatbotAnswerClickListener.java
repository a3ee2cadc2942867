/*
 * Click listener that hands its stored list item, cast to ChatbotAnswer, to the fragment's view
 * model as the clicked answer; the clicked View is ignored, and an item of another type throws
 * ClassCastException.
 */
package app.chatbot.callbacks;

import android.view.View;

import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment;

public final class ChatbotAnswerClickListener implements View.OnClickListener {
    public final ChatbotFragment fragment;
    public final ChatbotListItem item;

    public ChatbotAnswerClickListener(ChatbotListItem item, ChatbotFragment fragment) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        int marker = ChatbotFragment.marker;
        this.fragment.viewModel().onAnswerClicked((ChatbotAnswer) this.item);
    }
}
