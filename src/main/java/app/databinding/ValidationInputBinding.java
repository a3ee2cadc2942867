/*
 * Stands in for generated code: the binding the data-binding compiler writes for layout validation_input,
 * a titled text field with its error line.
 */
package app.databinding;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.bindingadapters.ViewBindingAdapters;

/**
 * Stores the title, hint, required flag, input type, maximum length, error text and error
 * visibility. Every setter marks the binding dirty, and executeBindings writes all of these values
 * to the three views in one pass.
 */
public class ValidationInputBinding extends ViewDataBinding {
    @NonNull
    public final TextView titleView;
    @NonNull
    public final EditText input;
    @NonNull
    public final TextView errorView;
    @Nullable
    private String title;
    @Nullable
    private String hint;
    @Nullable
    private Boolean required;
    private int inputType;
    private int maxLength;
    @Nullable
    private String errorMessage;
    @Nullable
    private Boolean showError;
    private boolean dirty;

    public ValidationInputBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings looks up 4 bound views; the private constructor takes the title, the input
        // and the error line from indices 1 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, null));
    }

    private ValidationInputBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        titleView = (TextView) bindings[1];
        input = (EditText) bindings[2];
        errorView = (TextView) bindings[3];
        root.setTag(null);
        titleView.setTag(null);
        input.setTag(null);
        errorView.setTag(null);
        setRootTag(root);
        // Forces a first pass, so with nothing set the title is hidden, no length filter applies
        // and the error line is hidden.
        invalidateAll();
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
        invalidateAll();
    }

    public void setHint(@Nullable String hint) {
        this.hint = hint;
        invalidateAll();
    }

    /** A required field's title is marked with an asterisk. */
    public void setRequired(@Nullable Boolean required) {
        this.required = required;
        invalidateAll();
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
        invalidateAll();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        invalidateAll();
    }

    public void setErrorMessage(@Nullable String errorMessage) {
        this.errorMessage = errorMessage;
        invalidateAll();
    }

    /**
     * Stores into the same field as setErrorMessage, and so triggers the same rebind.
     */
    public void setErrorText(@Nullable String errorText) {
        setErrorMessage(errorText);
    }

    /** The error line shows while showError is true. */
    public void setShowError(@Nullable Boolean showError) {
        this.showError = showError;
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared under the lock before the views are written, so a setter that runs during
            // the writes marks the binding dirty again.
            dirty = false;
        }
        // The asterisk is added only when title is non-null and required unboxes to true. For
        // example, title "Email" with required true shows "Email *", and with required null or
        // false it shows "Email".
        TextViewBindingAdapter.setText(titleView, title == null ? null : safeUnbox(required) ? title + " *" : title);
        // A null title hides the title view, while an empty string still shows it.
        ViewBindingAdapters.setVisible(titleView, title != null);
        input.setHint(hint);
        // Zero means no input type was set, so the field keeps the type it already has. A type set
        // earlier stays in place if the value later goes back to 0.
        if (inputType != 0) {
            input.setInputType(inputType);
        }
        // A positive maxLength installs one LengthFilter, so 20 caps the input at 20 characters.
        // Zero or a negative value replaces all filters with an empty array, which also drops
        // filters set on the field elsewhere.
        input.setFilters(maxLength > 0 ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
        TextViewBindingAdapter.setText(errorView, errorMessage);
        // A null showError unboxes to false and hides the line. The message is written on every
        // pass, so it can be set before it is shown.
        ViewBindingAdapters.setVisible(errorView, safeUnbox(showError));
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
