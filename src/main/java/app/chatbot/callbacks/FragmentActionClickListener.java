package app.chatbot.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belriria.student.architecture.base.BaseFragment;
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment;
import com.belriria.student.feature.dashboard.learning.exercise.ralrivan.MatchThePairsFragment;


/**
 * The constructor takes fragment, extra, then kind. Kind 0 needs a ChatbotFragment with a
 * ChatbotAnswer. Every other kind needs a MatchThePairsFragment with a pair row's holder. A wrong
 * pairing fails with ClassCastException on click.
 */
public final class FragmentActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object extra;
    public final BaseFragment fragment;

    public FragmentActionClickListener(BaseFragment baseFragment, Object obj, int kind) {
        this.kind = kind;
        this.fragment = baseFragment;
        this.extra = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ChatbotFragment chatbotFragment = (ChatbotFragment) this.fragment;
                ChatbotAnswer chatbotAnswer = (ChatbotAnswer) this.extra;
                int marker = ChatbotFragment.marker;
                chatbotFragment.viewModel().onAnswerClicked(chatbotAnswer);
                return;
            // The holder is queried only when clicked, not when the listener is built.
            default:
                MatchThePairsFragment matchThePairsFragment = (MatchThePairsFragment) this.fragment;
                RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) this.extra;
                // A tap on a pair takes it apart again.
                matchThePairsFragment.getViewModel().removePair(viewHolder.getBindingAdapterPosition());
                return;
        }
    }
}
