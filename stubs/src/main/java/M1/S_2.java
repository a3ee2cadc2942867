/*
 * Stand-in for M1.S_2, an R8-repackaged library class that no served package names (glue.md: unidentified).
 * Only SwitchFunction kind 2 calls it, for its d(); that is all it declares.
 */
package M1;

public abstract class S_2 {
    public abstract Object d();
}
