/*
 * Stands in for a navigation-internal callback (a lambda navigation hands on and TaskLambda kind 3 runs),
 * unidentified in the app's binary; only its invoke.
 */
package app.routes;

public interface RouteCallback {
    void invoke();
}
