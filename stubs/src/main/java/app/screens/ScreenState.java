/*
 * Stand-in for app.screens.ScreenState, an R8-renamed class of a library package that nothing else names
 * (glue.md: unidentified). ProviderLambda kind 0 reads its Empty value; that is all it declares.
 */
package app.screens;

public final class ScreenState {
    public static final ScreenState Empty = new ScreenState();

    private ScreenState() {
    }
}
