package app.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import settingslist.SettingsItem;

/*
 * Hand-written, stands in for generated code: the base binding of layout item_settings_row, a row of the settings
 * list; a tap on it goes to its click handler.
 */
public abstract class SettingsRowBinding extends ViewDataBinding {
    @Nullable
    protected SettingsItem item;
    @Nullable
    protected View.OnClickListener clickHandler;

    protected SettingsRowBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }

    public abstract void setClickHandler(@Nullable View.OnClickListener clickHandler);

    @Nullable
    public SettingsItem getItem() {
        return item;
    }
}
