/*
 * Stand-in for supplier.Supplier, an R8-renamed library class that no served package names (glue.md: unidentified).
 * DelegatingFunction0's default kind calls its supply(), all it declares.
 */
package supplier;

public abstract class Supplier {
    public abstract Object supply();
}
