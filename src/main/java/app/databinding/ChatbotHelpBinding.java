/*
 * Declares the abstract binding shared by two chatbot help row layouts: a message TextView and an
 * ImageButton. The concrete subclass implements setViewModel, and getViewModel returns the stored
 * model.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotViewModel;
import com.belriria.student.feature.dashboard.learning.chatbot.messages.ChatbotMessage;

/**
 * Binding of a chatbot help row (layouts item_chatbot_help and item_chatbot_help_alt): a message with a
 * button that picks its action.
 */
public abstract class ChatbotHelpBinding extends ViewDataBinding {
    @NonNull
    public final TextView messageText;
    @NonNull
    public final ImageButton helpButton;
    /**
     * This class declares no setter for item; a subclass fills it.
     */
    protected ChatbotMessage item;
    protected ChatbotViewModel viewModel;

    protected ChatbotHelpBinding(DataBindingComponent bindingComponent, View root, TextView messageText,
                                 ImageButton helpButton) {
        // Zero local ids: neither item nor the view model is observed here, so changes need a new
        // set call.
        super(bindingComponent, root, 0);
        this.messageText = messageText;
        this.helpButton = helpButton;
    }

    public abstract void setViewModel(@Nullable ChatbotViewModel viewModel);

    @Nullable
    public ChatbotViewModel getViewModel() {
        return viewModel;
    }
}
