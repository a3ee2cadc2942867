/*
 * Stands in for an unidentified renamed library interface: the supplier of the next Task that
 * DispatchCallback's then continues with. Only call.
 */
package work;

public interface TaskSupplier {
    Object call();
}
