/*
 * Abstract binding for a toggle row layout with an icon, a title, a subtitle, a switch and a
 * divider view, plus a ToggleViewModel that implementations receive through setToggleViewModel.
 * The 0 passed to the parent means this binding observes no fields itself.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.materialswitch.MaterialSwitch;

import toggle.ToggleViewModel;

public abstract class ToggleRowBinding extends ViewDataBinding {

    @NonNull
    public final ImageView iconView;

    public ToggleViewModel toggleViewModel;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final MaterialSwitch toggleSwitch;
    @NonNull
    public final View dividerView;

    /**
     * The arguments come in the order icon, divider, title, switch, subtitle, which differs from
     * the order the fields are declared in, so callers must follow this parameter list.
     */
    public ToggleRowBinding(DataBindingComponent bindingComponent, View root, ImageView icon, View divider, TextView title, MaterialSwitch toggle, TextView subtitle) {
        super(bindingComponent, root, 0);
        this.iconView = icon;
        this.dividerView = divider;
        this.titleText = title;
        this.toggleSwitch = toggle;
        this.subtitleText = subtitle;
    }

    public abstract void setToggleViewModel(ToggleViewModel viewModel);

}
