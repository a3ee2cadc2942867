/*
 * Click listener whose kind chooses one of three actions. Kind 0 passes a chat message's content
 * to the chatbot view model, kind 1 reports an edit text's selection start to a match-score
 * listener, and any other kind invokes a stored one-argument function with the extra object. The
 * clicked View is ignored in every case.
 */
package app.chatbot.callbacks;

import android.view.View;

import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment;
import com.belriria.student.feature.user_input.SelectionAwareEditText;

import kotlin.jvm.functions.Function1;

import app.textinput.MatchScoreListener;

public final class MultiTargetClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object extra;

    public MultiTargetClickListener(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ChatbotFragment chatbotFragment = (ChatbotFragment) this.target;
                ChatbotMessage chatbotMessage = (ChatbotMessage) this.extra;
                int marker = ChatbotFragment.marker;
                chatbotFragment.viewModel().onMessageClicked(chatbotMessage.getContent());
                return;
            case 1:
                ((MatchScoreListener) this.target).onSelectionChanged(((SelectionAwareEditText) this.extra).getSelectionStart());
                return;
            default:
                ((Function1) this.target).invoke(this.extra);
                return;
        }
    }
}
