/*
 * Declares the abstract binding of a product's interval label: one TextView, with the Product kept
 * for the subclass that fills the text.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.belriria.student.model.billing.Product;

/**
 * Binding of a product's interval label: its period and what it saves.
 */
public abstract class BaseProductIntervalBinding extends ViewDataBinding {
    @NonNull
    public final TextView intervalText;
    @Nullable
    protected Product product;

    /**
     * Zero local ids: the product is not observed, so a change needs setProduct again.
     */
    protected BaseProductIntervalBinding(DataBindingComponent bindingComponent, View root, TextView intervalText) {
        super(bindingComponent, root, 0);
        this.intervalText = intervalText;
    }

    public abstract void setProduct(@Nullable Product product);
}
