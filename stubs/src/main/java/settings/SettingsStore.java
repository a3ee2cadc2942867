/*
 * Stand-in for settings.SettingsStore, an R8-renamed library class that no served package names (glue.md:
 * unidentified), of which DispatchFunction kind 1 runs the lazy-property initialiser createPreferences. Only that.
 */
package settings;

public abstract class SettingsStore {
    public abstract Object createPreferences();

    public static Object createPreferences(SettingsStore store) {
        return store.createPreferences();
    }
}
