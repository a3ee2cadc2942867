package app.lambdas;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import state.ViewState;

/**
 * Returns a fixed value chosen by kind and holds no target.
 */
public final class ConstantFunction implements Function0 {
    public final int kind;

    public ConstantFunction(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (kind) {
            case 0:
                return Unit.INSTANCE;
            case 1:
                return ViewState.Loading.INSTANCE;
            // Any kind other than 0 or 1 yields Empty.
            default:
                return ViewState.Empty.INSTANCE;
        }
    }
}
