/*
 * Stand-in for lifecycle-viewmodel-savedstate's merged initializer lambdas (R8 named them
 * app.initializers.InitializerLambda): ProviderLambda uses kind 4, the SavedStateHandlesVM initializer
 * ({ SavedStateHandlesVM() }), the only kind it declares.
 */
package app.initializers;

import androidx.lifecycle.viewmodel.CreationExtras;
import app.savedstate.SavedStateSupport;
import kotlin.jvm.functions.Function1;

public final class InitializerLambda implements Function1<CreationExtras, SavedStateSupport.StateViewModel> {
    public InitializerLambda(int kind) {
    }

    @Override
    public SavedStateSupport.StateViewModel invoke(CreationExtras extras) {
        return new SavedStateSupport.StateViewModel();
    }
}
