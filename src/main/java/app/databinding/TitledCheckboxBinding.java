/*
 * Stands in for generated code: the binding the data-binding compiler writes for layout titled_checkbox,
 * a check box with its title.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.bindingadapters.ViewBindingAdapters;

/**
 * Holds the title, checked and visible values set from code. Each setter stores its value and
 * marks the binding dirty through invalidateAll, and executeBindings later writes all three values
 * to the views together.
 */
public class TitledCheckboxBinding extends ViewDataBinding {
    @NonNull
    public final CheckBox checkbox;
    @NonNull
    public final TextView titleView;
    @Nullable
    private String title;
    @Nullable
    private Boolean checked;
    @Nullable
    private Boolean visible;
    private boolean dirty;

    public TitledCheckboxBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings looks up 3 bound views under the root; the private constructor reads the
        // check box and the title from indices 1 and 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, null));
    }

    private TitledCheckboxBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        checkbox = (CheckBox) bindings[1];
        titleView = (TextView) bindings[2];
        root.setTag(null);
        checkbox.setTag(null);
        titleView.setTag(null);
        setRootTag(root);
        // Marks everything dirty so that the first pass unchecks the box and writes a null title,
        // even if no setter has been called.
        invalidateAll();
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
        invalidateAll();
    }

    public void setChecked(@Nullable Boolean checked) {
        this.checked = checked;
        invalidateAll();
    }

    /** Shows or hides the whole row; left as it is until set. */
    public void setVisible(@Nullable Boolean visible) {
        this.visible = visible;
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is cleared under the same lock that invalidateAll uses to set it, before
            // the views are written. A setter that runs during the writes marks the binding dirty
            // again.
            dirty = false;
        }
        TextViewBindingAdapter.setText(titleView, title);
        // safeUnbox turns a null checked value into false, so clearing the value unchecks the box.
        checkbox.setChecked(safeUnbox(checked));
        // A null visible leaves the root's visibility as it is, while the title and the check
        // state are written on every pass.
        if (visible != null) {
            ViewBindingAdapters.setVisible(getRoot(), visible);
        }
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
        // No variable id is recognised, so values reach this binding only through the typed
        // setters.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
