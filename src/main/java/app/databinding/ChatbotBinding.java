/*
 * Abstract data binding holding a message TextView and a name TextView for a layout bound to the
 * ChatbotExpression kept in expression.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotExpression;

public abstract class ChatbotBinding extends ViewDataBinding {

    public ChatbotExpression expression;
    @NonNull
    public final android.widget.TextView messageView;
    @NonNull
    public final android.widget.TextView nameView;

    public ChatbotBinding(DataBindingComponent _bindingComponent, View _root
        , android.widget.TextView messageView, android.widget.TextView nameView
    ) {
        // Zero local observable slots, so this binding registers nothing of the expression for
        // change events.
        super(_bindingComponent, _root, 0);
        this.messageView = messageView;
        this.nameView = nameView;
    }
}
