/*
 * Abstract binding for a row layout with three text views and no bound variables; the 0 passed to
 * the parent means it observes no fields. The constructor stores its firstText, secondText and
 * thirdText arguments as firstLabel, secondLabel and thirdLabel, in that order.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * DataBinding class for row view with three text views
 */
public abstract class ThreeTextBinding extends ViewDataBinding {
    public static final int NO_ID = 0;

    @NonNull public final TextView firstLabel;

    @NonNull public final TextView secondLabel;

    @NonNull public final TextView thirdLabel;

    public ThreeTextBinding(DataBindingComponent bindingComponent, View root, TextView firstText, TextView secondText, TextView thirdText) {
        super(bindingComponent, root, 0);
        this.firstLabel = firstText;
        this.secondLabel = secondText;
        this.thirdLabel = thirdText;
    }
}
