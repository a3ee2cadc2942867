/*
 * Stands in for a library internal with no public form: navigation's NavBackStackEntry, whose private
 * lazy-property initialiser (the entry's saved state) TaskLambda kind 1 calls as createState(entry).
 * Only that member.
 */
package app.routes;

public abstract class RouteEntry {
    public abstract Object createState();

    public static Object createState(RouteEntry entry) {
        return entry.createState();
    }
}
