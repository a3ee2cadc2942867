/*
 * Abstract binding for a validation form holding a BravoFenViewModel, an included input binding,
 * two included loading button bindings, a divider and an error text view; ValidationBindingImpl
 * supplies the binding logic. The 6 passed to the parent reserves six observable local fields. The
 * implementation uses them for the three included bindings and three view model state flows.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import bravofen.BravoFenViewModel;

public abstract class ValidationBinding extends ViewDataBinding {

    public BravoFenViewModel validationViewModel;
    @NonNull
    public final LoadingButtonBinding primaryButtonBinding;
    @NonNull
    public final View divider;
    @NonNull
    public final LoadingButtonBinding secondaryButtonBinding;
    @NonNull
    public final ValidationInputBinding inputBinding;
    @NonNull
    public final TextView errorText;

    /**
     * Both buttons come before the divider, input and error text here, which differs from the
     * order the fields are declared in.
     */
    public ValidationBinding(DataBindingComponent bindingComponent, View root, LoadingButtonBinding primaryButton, LoadingButtonBinding secondaryButton, View divider, ValidationInputBinding inputField, TextView errorText) {
        super(bindingComponent, root, 6);
        this.primaryButtonBinding = primaryButton;
        this.secondaryButtonBinding = secondaryButton;
        this.divider = divider;
        this.inputBinding = inputField;
        this.errorText = errorText;
    }

    public abstract void setValidationViewModel(BravoFenViewModel viewModel);

}
