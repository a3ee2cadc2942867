/*
 * Zero-argument callback whose kind chooses the delegate: a chatbot helper, a holder, a web
 * custom-view callback, a flow or a supplier. It returns whatever that delegate yields, or Unit in
 * the custom-view case.
 */
package app.chatbot.callbacks;

import android.webkit.WebChromeClient;

import flows.Flow;
import flows.FlowHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import lifecycle.Holder;

import supplier.Supplier;

public final class DelegatingFunction0 implements Function0 {
    public final int kind;
    public final Object target;

    public DelegatingFunction0(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ChatbotHelper.execute((ChatbotHelper) this.target);
            case 1:
                return Holder.resolve((Holder) this.target);
            case 2:
                ((WebChromeClient.CustomViewCallback) this.target).onCustomViewHidden();
                return Unit.INSTANCE;
            case 3:
                Flow flow = (Flow) this.target;
                return FlowHelper.create(flow, flow.getValue());
            // Every kind not matched above, including negative values, lands here, so the target
            // must then be a Supplier.
            default:
                return ((Supplier) this.target).supply();
        }
    }
}
