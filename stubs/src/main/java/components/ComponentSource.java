/*
 * Stands in for a library internal with no served form: Firebase components' ComponentContainer, the
 * source DispatchCallback's create hands on. No member is called.
 */
package components;

public interface ComponentSource {
}
