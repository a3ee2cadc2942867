/*
 * Abstract binding for a layout with a single image button and an ExpressionViewModel that
 * implementations receive through setIconViewModel; the 1 reserves one observable local field.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import expression.ExpressionViewModel;

/**
 * DataBinding class for icon buttons
 */
public abstract class IconButtonBinding extends ViewDataBinding {

    @NonNull
    public final ImageButton iconButton;

    public ExpressionViewModel iconViewModel;

    public IconButtonBinding(DataBindingComponent bindingComponent, View root, ImageButton button) {
        super(bindingComponent, root, 1);
        this.iconButton = button;
    }

    public abstract void setIconViewModel(ExpressionViewModel viewModel);

}
