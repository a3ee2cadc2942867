/*
 * Stand-in for flows.FlowHelper, an R8-renamed library class that no served package names (glue.md: unidentified).
 * DelegatingFunction0 kind 3 calls its static create(flow, value), all it declares; what the library does there is
 * not known, so it throws.
 */
package flows;

public final class FlowHelper {
    private FlowHelper() {
    }

    public static Object create(Flow flow, Object value) {
        throw new UnsupportedOperationException("unidentified library code");
    }
}
