// Stand-in for androidx.databinding.DataBindingComponent: the (empty) component passed to bindings.
package androidx.databinding;

public interface DataBindingComponent {
}
