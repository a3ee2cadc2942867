/*
 * Declares the abstract base binding of a choice dialog: illustration, title, description, a
 * divider and two buttons included as LoadingButtonBinding. The constructor stores each view it
 * receives. The concrete subclass implements both setters, fills viewModel and onTextClicked, and
 * binds the views from them.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;

import choicedialog.ChoiceViewModel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Binding of layout choice_dialog: an illustration, a title, a description with links and two buttons.
 */
public abstract class ChoiceDialogBaseBinding extends ViewDataBinding {
    @NonNull
    public final TextView description;
    @NonNull
    public final View dividerView;
    @NonNull
    public final ShapeableImageView illustrationView;
    /**
     * Both buttons have the same binding type; their order in the constructor decides which one is
     * primary.
     */
    @NonNull
    public final LoadingButtonBinding primaryButton;
    @NonNull
    public final LoadingButtonBinding secondaryButton;
    @NonNull
    public final TextView titleView;
    /**
     * Not annotated; it stays null until setViewModel runs.
     */
    protected ChoiceViewModel viewModel;
    /**
     * A Kotlin function type seen from Java: it takes a String, returns Unit, and is null until
     * setOnTextClicked stores it.
     */
    protected Function1<String, Unit> onTextClicked;

    protected ChoiceDialogBaseBinding(DataBindingComponent bindingComponent, View root, TextView description,
                                      View dividerView, ShapeableImageView illustrationView,
                                      LoadingButtonBinding primaryButton, LoadingButtonBinding secondaryButton,
                                      TextView titleView) {
        // Local ids 0 to 2: the included buttons and the view model's flows.
        super(bindingComponent, root, 3);
        this.description = description;
        this.dividerView = dividerView;
        this.illustrationView = illustrationView;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.titleView = titleView;
    }

    public abstract void setViewModel(@Nullable ChoiceViewModel viewModel);

    /**
     * Implemented by the generated subclass.
     */
    public abstract void setOnTextClicked(@Nullable Function1<String, Unit> onTextClicked);
}
