/*
 * Stand-in for lifecycle-viewmodel-savedstate's internal SavedStateHandlesVM (R8 named it
 * app.savedstate.SavedStateSupport.StateViewModel): the view model that keeps a screen's SavedStateHandles.
 * It has no public form; ProviderLambda's factory names only the class.
 */
package app.savedstate;

import androidx.lifecycle.ViewModel;

public final class SavedStateSupport {
    private SavedStateSupport() {
    }

    public static final class StateViewModel extends ViewModel {
    }
}
