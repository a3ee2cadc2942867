/*
 * Stand-in for cache.DiskCache, an R8-renamed library class that no served package names (glue.md: unidentified),
 * of which ThrowingDispatchFunction kind 6 runs the lazy-property initialiser open. Only that.
 */
package cache;

public abstract class DiskCache {
    public abstract Object open();

    public static Object open(DiskCache cache) {
        return cache.open();
    }
}
