/*
 * Stand-in for lifecycle.Holder, an R8-renamed library class that no served package names (glue.md: unidentified).
 * DelegatingFunction0 kind 1 calls its static resolve(holder), all it declares; what the library does there is not
 * known, so it throws.
 */
package lifecycle;

public abstract class Holder {
    public static Object resolve(Holder holder) {
        throw new UnsupportedOperationException("unidentified library code");
    }
}
