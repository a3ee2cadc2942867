/*
 * Invoking this callback removes the stored observer from the owner's lifecycle, which undoes an
 * earlier registration. The lifecycle is fetched at call time, not at construction, and the call
 * returns Unit.
 */
package app.chatbot.callbacks;

import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import androidx.lifecycle.LifecycleOwner;

public final class LifecycleObserverRegistration implements Function0 {
    public final LifecycleOwner lifecycleOwner;
    public final ChatbotLifecycleObserver observer;

    public LifecycleObserverRegistration(LifecycleOwner lifecycleOwner, ChatbotLifecycleObserver chatbotLifecycleObserver) {
        this.lifecycleOwner = lifecycleOwner;
        this.observer = chatbotLifecycleObserver;
    }

    @Override
    public final Object invoke() {
        int marker = ChatbotFragment.marker;
        this.lifecycleOwner.getLifecycle().removeObserver(this.observer);
        return Unit.INSTANCE;
    }
}
