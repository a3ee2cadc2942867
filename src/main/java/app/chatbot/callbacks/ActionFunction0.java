package app.chatbot.callbacks;

import app.databinding.FeedbackItemBinding;

import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import drariria.DrariRiaViewModel;

import settings.SettingsListItem;

/**
 * The argument roles differ per kind. For kind 0 they are binding, fragment and answer. For
 * settings, "target" is the list's view model (the lesson menu's) and "fragment" the row clicked.
 */
public final class ActionFunction0 implements Function0 {
    public final int kind;
    public final Object target;
    public final Object fragment;
    public final Object item;

    public ActionFunction0(Object obj, Object obj2, Object obj3, int kind) {
        this.kind = kind;
        this.target = obj;
        this.fragment = obj2;
        this.item = obj3;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                FeedbackItemBinding feedbackItemBinding = (FeedbackItemBinding) this.target;
                ChatbotFragment chatbotFragment = (ChatbotFragment) this.fragment;
                ChatbotAnswer chatbotAnswer = (ChatbotAnswer) this.item;
                int marker = ChatbotFragment.marker;
                // 4 == View.INVISIBLE
                feedbackItemBinding.feedbackView.setVisibility(4);
                // The id tells the view model which answer's feedback was hidden.
                chatbotFragment.viewModel().onFeedbackHidden(chatbotAnswer.getId());
                return Unit.INSTANCE;
            default:
                ((DrariRiaViewModel) this.target).onItemClicked((SettingsListItem) this.fragment);
                return Unit.INSTANCE;
        }
    }
}
