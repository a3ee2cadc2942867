/*
 * Stands in for a library internal with no served form: Firebase components' ComponentFactory
 * (firebase-components is not served), as DispatchCallback's create calls it. Only create.
 */
package components;

public interface ComponentCreator {
    Object create(ComponentSource source);
}
