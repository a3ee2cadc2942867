/*
 * Stands in for generated code: the base binding of layout content_panel (ContentPanelBinding), the chat's
 * goal row: three star slots that ChatItemBinder shows one by one, and a title and description.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ui.ContentPanelViewModel;

public abstract class ProgressItemBinding extends ViewDataBinding {

    @NonNull public final FrameLayout progress1;

    @NonNull public final TextView descriptionText;

    @NonNull public final TextView titleText;

    @NonNull public final FrameLayout progress2;

    @NonNull public final FrameLayout progress3;

    @Nullable protected ContentPanelViewModel model;

    protected ProgressItemBinding(DataBindingComponent bindingComponent, View root, FrameLayout progress1,
                                  TextView descriptionText, TextView titleText, FrameLayout progress2, FrameLayout progress3) {
        super(bindingComponent, root, 0);
        this.progress1 = progress1;
        this.descriptionText = descriptionText;
        this.titleText = titleText;
        this.progress2 = progress2;
        this.progress3 = progress3;
    }
}
