/*
 * Stand-in for M1.Z, an R8-repackaged library class that no served package names (glue.md: unidentified).
 * Only SwitchFunction kind 1 calls it, for its c(); that is all it declares.
 */
package M1;

public abstract class Z {
    public abstract Object c();
}
