package app.chatbot.callbacks;

import app.databinding.ChatbotHelpBinding;

import android.view.View;

import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotAdapterItem;
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment;
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotViewModel;

/**
 * The binding must be a ChatbotHelpBinding and the item a ChatbotAdapterItem.Item. Either mismatch
 * throws ClassCastException on click.
 */
public final class ChatbotInputClickListener implements View.OnClickListener {
    public final androidx.databinding.p_2 binding;
    public final ChatbotAdapterItem adapterItem;

    public ChatbotInputClickListener(androidx.databinding.p_2 binding, ChatbotAdapterItem chatbotAdapterItem) {
        this.binding = binding;
        this.adapterItem = chatbotAdapterItem;
    }

    @Override
    public final void onClick(View view) {
        int marker = ChatbotFragment.marker;
        ChatbotViewModel viewModel = ((ChatbotHelpBinding) this.binding).viewModel;
        // The binding's view model may be unset. In that case the click is ignored rather than
        // failing.
        if (viewModel != null) {
            viewModel.onHelpItemClicked(((ChatbotAdapterItem.Item) this.adapterItem).getOption());
        }
    }
}
