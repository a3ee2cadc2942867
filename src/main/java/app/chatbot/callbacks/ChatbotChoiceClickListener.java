/*
 * Click listener that passes its stored list item, cast to ChatbotChoice, to the fragment's view
 * model as the chosen option; the clicked View is ignored, and an item of any other type throws
 * ClassCastException on click.
 */
package app.chatbot.callbacks;

import android.view.View;

import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment;

public final class ChatbotChoiceClickListener implements View.OnClickListener {
    public final ChatbotFragment fragment;
    public final ChatbotListItem item;

    public ChatbotChoiceClickListener(ChatbotListItem item, ChatbotFragment fragment) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        int marker = ChatbotFragment.marker;
        this.fragment.viewModel().onChoiceClicked((ChatbotChoice) this.item);
    }
}
