/*
 * Abstract binding for a layout that wraps an included loading button and a label text view and
 * displays a ButtonViewModel; LoadingButtonBindingImpl supplies the binding logic. The 3 passed to
 * the parent reserves three observable local fields, which the implementation uses for the
 * included button, the label flow and the button text flow.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import button.ButtonViewModel;

public abstract class LoadingButtonBinding2 extends ViewDataBinding {

    @NonNull
    public final LoadingButtonBinding loadingButtonBinding;
    public ButtonViewModel viewModel;
    @NonNull
    public final TextView labelText;

    public LoadingButtonBinding2(DataBindingComponent bindingComponent, View root, LoadingButtonBinding button, TextView labelText) {
        super(bindingComponent, root, 3);
        this.loadingButtonBinding = button;
        this.labelText = labelText;
    }

    public abstract void setViewModel(ButtonViewModel viewModel);
}
