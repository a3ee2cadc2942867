/*
 * Stand-in for androidx.databinding.DataBindingComponent, which the data-binding compiler generates for
 * each app and no served package holds. The bindings only pass it through, so it declares nothing.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
