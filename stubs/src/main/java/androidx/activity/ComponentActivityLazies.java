/*
 * Stands in for a library internal with no public form: ComponentActivity's (R8 name androidx.activity.h_2)
 * lazy-property initialiser d (ProfileOrChatbotFunction0's default kind). ComponentActivity's lazy properties
 * are its fully-drawn reporter, its default view-model factory and its back-press dispatcher; which one R8
 * named d is not known: this hands back the dispatcher through its public getter.
 */
package androidx.activity;

public final class ComponentActivityLazies {
    private ComponentActivityLazies() {
    }

    public static Object d(ComponentActivity activity) {
        return activity.getOnBackPressedDispatcher();
    }
}
