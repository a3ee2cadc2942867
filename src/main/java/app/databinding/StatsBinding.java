/*
 * Abstract binding for a statistics layout with an included header binding, three text views and a
 * StatsViewModel field. The 1 passed to the parent reserves one observable local field for
 * implementations. No setter is declared here, so the view model field is assigned directly or by
 * a subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ui.StatsViewModel;

/**
 * DataBinding class for statistics
 */
public abstract class StatsBinding extends ViewDataBinding {

    @NonNull public final ImageLayoutBinding headerBinding;

    public StatsViewModel statsViewModel;

    @NonNull public final TextView firstText;

    @NonNull public final TextView secondText;

    @NonNull public final TextView thirdText;

    public StatsBinding(DataBindingComponent bindingComponent, View root, ImageLayoutBinding header, TextView firstText,
                        TextView secondText, TextView thirdText) {
        super(bindingComponent, root, 1);
        this.headerBinding = header;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

}
