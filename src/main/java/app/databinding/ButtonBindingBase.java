/*
 * Declares the abstract base binding of a screen with title and subtitle texts, a background view
 * and an included loading button. The constructor stores each view; the concrete subclass
 * implements setViewModel and keeps the model in viewModel.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import button.ButtonViewModel;

/**
 * Binding of a screen with a title, a subtitle and an included loading button over a background.
 */
public abstract class ButtonBindingBase extends ViewDataBinding {

    @NonNull
    public final TextView titleText;
    @NonNull
    public final View background;
    /**
     * An included binding, not a view; the button's views are reached through it.
     */
    @NonNull
    public final LoadingButtonBinding loadingButton;
    @NonNull
    public final TextView subtitleText;
    @Nullable
    protected ButtonViewModel viewModel;

    protected ButtonBindingBase(DataBindingComponent bindingComponent, View root, TextView titleText, View background,
                                LoadingButtonBinding loadingButton, TextView subtitleText) {
        // One local id, the single observed field the subclass registers.
        super(bindingComponent, root, 1);
        this.titleText = titleText;
        this.background = background;
        this.loadingButton = loadingButton;
        this.subtitleText = subtitleText;
    }

    public abstract void setViewModel(@Nullable ButtonViewModel viewModel);
}
