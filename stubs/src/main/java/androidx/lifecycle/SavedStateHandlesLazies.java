/*
 * Stands in for a library internal with no public form: lifecycle-viewmodel-savedstate's SavedStateHandlesProvider
 * lazy-property initialiser of its view model (R8 name androidx.lifecycle.T_2.c, DispatchFunction kind 5), which
 * gets the owner's SavedStateHandlesVM. It hands on to the library's savedStateHandlesVM, internal to Kotlin.
 */
package androidx.lifecycle;

public final class SavedStateHandlesLazies {
    private SavedStateHandlesLazies() {
    }

    public static Object c(ViewModelStoreOwner owner) {
        return SavedStateHandleSupport.getSavedStateHandlesVM(owner);
    }
}
