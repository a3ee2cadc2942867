package app.chatbot.callbacks;

import app.databinding.ChatbotHelpBinding;

import android.view.View;

import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment;
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotViewModel;
import com.belriria.student.feature.dashboard.learning.chatbot.messages.ChatbotMessage;

import androidx.databinding.ViewDataBinding;

/**
 * The binding must be a ChatbotHelpBinding; the item is the help row (its action's option is picked).
 * A binding of another type throws ClassCastException on click.
 */
public final class ChatbotInputClickListener implements View.OnClickListener {
    public final ViewDataBinding binding;
    public final ChatbotMessage adapterItem;

    public ChatbotInputClickListener(ViewDataBinding binding, ChatbotMessage chatbotAdapterItem) {
        this.binding = binding;
        this.adapterItem = chatbotAdapterItem;
    }

    @Override
    public final void onClick(View view) {
        int marker = ChatbotFragment.marker;
        ChatbotViewModel viewModel = ((ChatbotHelpBinding) this.binding).getViewModel();
        // The binding's view model may be unset. In that case the click is ignored rather than
        // failing.
        if (viewModel != null) {
            viewModel.onHelpItemClicked(this.adapterItem.getAction().getOption());
        }
    }
}
