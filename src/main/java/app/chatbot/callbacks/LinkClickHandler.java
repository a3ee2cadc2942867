/*
 * Receives a view-model scope and launches a named job on it that carries the stored URL. Kind 0
 * starts the chatbot's link-click handling; any other kind starts token verification in the auth
 * view model. Both branches return Unit as soon as the job is launched, without waiting for it.
 */
package app.chatbot.callbacks;

import auth.NeptunAuthViewModel;
import auth.NeptunTokenVerification;

import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotViewModelImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import base.BaseViewModel;

public final class LinkClickHandler implements Function1 {
    public final int kind;
    public final BaseViewModel target;
    public final String url;

    public LinkClickHandler(final BaseViewModel target, final String url, final int kind) {
        this.kind = kind;
        this.target = target;
        this.url = url;
    }

    @Override
    public final Object invoke(Object o) {
        switch (this.kind) {
            case 0: {
                // The target's type must match the kind. A mismatch, or an argument that is not a
                // ViewModelScope, throws ClassCastException on invoke.
                final ChatbotViewModelImpl target = (ChatbotViewModelImpl)this.target;
                ((BaseViewModel.ViewModelScope)o).launch("onLinkClicked", new ChatbotViewModelImpl.OnLinkClicked(target, this.url, null));
                return Unit.INSTANCE;
            }
            default: {
                final NeptunAuthViewModel target2 = (NeptunAuthViewModel)this.target;
                ((BaseViewModel.ViewModelScope)o).launch("startNeptunTokenVerification", new NeptunTokenVerification(target2, this.url, null));
                return Unit.INSTANCE;
            }
        }
    }
}
