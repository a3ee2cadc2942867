/*
 * Holds the views of a dialog with a title, a description and two buttons, each view handed in
 * once by a subclass constructor and kept in a final field. The two buttons are included
 * LoadingButtonBinding objects, so their text, state and click action go through their own
 * setters. The value 7 given to ViewDataBinding sizes the table of observed values that a subclass
 * fills. The view model sits in a protected field that only subclasses read or write.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import feature.dktoffboarding.DialogViewModel;

/**
 * Binding of layout dialog_buttons: a dialog's title and description over two loading buttons.
 */
public abstract class DialogButtonsBindingBase extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final TextView descriptionView;
    @NonNull
    public final View bottomLine;
    /**
     * Nested binding of an included layout: its variables are set on it directly, not through this
     * binding.
     */
    @NonNull
    public final LoadingButtonBinding primaryButton;
    @NonNull
    public final LoadingButtonBinding secondaryButton;
    @NonNull
    public final TextView titleView;
    /**
     * Null until a view model is given, and the annotation allows null again later.
     */
    @Nullable
    protected DialogViewModel viewModel;

    protected DialogButtonsBindingBase(DataBindingComponent bindingComponent, View root, ConstraintLayout container,
                                       TextView descriptionView, View bottomLine, LoadingButtonBinding primaryButton,
                                       LoadingButtonBinding secondaryButton, TextView titleView) {
        // Local ids 0 to 6: the view model's flows and the included buttons.
        super(bindingComponent, root, 7);
        this.container = container;
        this.descriptionView = descriptionView;
        this.bottomLine = bottomLine;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.titleView = titleView;
    }

    /**
     * Abstract, so each implementation decides how the new value is stored and rebound.
     */
    public abstract void setViewModel(@Nullable DialogViewModel viewModel);
}
