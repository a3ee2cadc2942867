/*
 * Stand-in for flows.Flow, an R8-renamed library class that no served package names (glue.md: unidentified).
 * DelegatingFunction0 kind 3 reads its getValue(), all it declares.
 */
package flows;

public abstract class Flow {
    public abstract Object getValue();
}
