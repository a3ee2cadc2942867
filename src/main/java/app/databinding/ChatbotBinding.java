package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.f_2;
import androidx.databinding.p_2;

import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotExpression;

/**
 * Message and name are both TextViews, so passing them in the wrong order compiles but swaps the
 * two views.
 */
public abstract class ChatbotBinding extends p_2 {

    public ChatbotExpression expression;
    @NonNull
    public final android.widget.TextView messageView;
    @NonNull
    public final android.widget.TextView nameView;

    public ChatbotBinding(f_2 _bindingComponent, View _root
        , android.widget.TextView messageView, android.widget.TextView nameView
    ) {
        super(0, _root, _bindingComponent);
        this.messageView = messageView;
        this.nameView = nameView;
    }
}
