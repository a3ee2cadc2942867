/*
 * Stands in for an unidentified renamed library interface that DispatchCallback implements; none of its
 * members is known or called.
 */
package callback;

public interface ValueListener {
}
