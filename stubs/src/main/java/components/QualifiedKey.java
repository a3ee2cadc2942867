/*
 * Stands in for a library internal with no served form: Firebase components' Qualified key (of the
 * TransportFactory) that DispatchCallback's create hands on. No member is called.
 */
package components;

public final class QualifiedKey {
}
