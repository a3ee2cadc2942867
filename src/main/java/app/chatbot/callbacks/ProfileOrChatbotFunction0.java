package app.chatbot.callbacks;

import actions.Action;

import app.lambdas2.ViewActionLambda;

import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment;
import com.belriria.student.feature.dashboard.profile.ProfileFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The return value differs per kind. Kind 0 gives an Action.Callback. Kind 1 gives Unit after
 * the profile view model retries. Other kinds return the delegate's result.
 */
public final class ProfileOrChatbotFunction0 implements Function0 {
    public final int kind;
    public final Object target;

    public ProfileOrChatbotFunction0(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ChatbotFragment chatbotFragment = (ChatbotFragment) this.target;
                int marker = ChatbotFragment.marker;
                // The 1 selects the lambda's behaviour. Changing it changes what the callback
                // runs.
                return new Action.Callback(new ViewActionLambda(chatbotFragment, 1));
            case 1:
                ((ProfileFragment) this.target).profileView().retry();
                return Unit.INSTANCE;
            default:
                return androidx.activity.ComponentActivityLazies.d((androidx.activity.ComponentActivity) this.target);
        }
    }
}
