/*
 * Stands in for library internals with no public form: navigation's NavDeepLink, whose private lazy-property
 * initialisers TaskLambda kind 2 (the pattern's regex, buildRegex) and ViewActionLambda kind 2 (the fragment's
 * argument names and regex, argumentsAndRegex) call. Only those members.
 */
package app.routes;

import android.util.Pair;

import java.util.List;

public abstract class RoutePattern {
    public abstract Object buildRegex();

    public abstract Pair<List<String>, String> argumentsAndRegex();

    public static Object buildRegex(RoutePattern pattern) {
        return pattern.buildRegex();
    }
}
