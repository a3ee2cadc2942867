/*
 * Holds the views of the classroom join form and its view model for a subclass that binds them.
 * The inputs, check boxes and both buttons are nested bindings of included layouts, and each
 * button takes its enabled, loading, text, click and style values through the setters of
 * LoadingButtonBinding. The value 12 given to ViewDataBinding sizes the table of observed values
 * that a subclass registers. The constructor takes views by position, so a subclass must pass them
 * in its parameter order, which differs from the order of the fields.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import classroom.join.ClassroomJoinViewModel;

/**
 * Binding of the classroom join form: two inputs, two titled check boxes, a join and a skip button.
 */
public abstract class FormBindingBase extends ViewDataBinding {
    @NonNull
    public final ValidationInputBinding firstInput;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final View background;
    /**
     * The join button. It and skipButton share one type, so passing them the other way round still
     * compiles.
     */
    @NonNull
    public final LoadingButtonBinding primaryButton;
    @NonNull
    public final ValidationInputBinding secondInput;
    @NonNull
    public final TitledCheckboxBinding secondCheckbox;
    @NonNull
    public final LoadingButtonBinding skipButton;
    @NonNull
    public final TitledCheckboxBinding firstCheckbox;
    @NonNull
    public final TextView descriptionText;
    /**
     * No getter is declared, so only subclasses and this package can read it. Null until
     * setViewModel stores a value.
     */
    @Nullable
    protected ClassroomJoinViewModel mViewModel;

    /**
     * Two ValidationInputBinding and two TitledCheckboxBinding parameters share types, so a swap
     * between them would not be caught by the compiler.
     */
    protected FormBindingBase(DataBindingComponent bindingComponent, View root, ValidationInputBinding firstInput,
                              TextView titleText, View background, LoadingButtonBinding primaryButton,
                              ValidationInputBinding secondInput, TitledCheckboxBinding secondCheckbox,
                              LoadingButtonBinding skipButton, TitledCheckboxBinding firstCheckbox,
                              TextView descriptionText) {
        // Local ids 1 to 11 hold the view model's flows.
        super(bindingComponent, root, 12);
        this.firstInput = firstInput;
        this.titleText = titleText;
        this.background = background;
        this.primaryButton = primaryButton;
        this.secondInput = secondInput;
        this.secondCheckbox = secondCheckbox;
        this.skipButton = skipButton;
        this.firstCheckbox = firstCheckbox;
        this.descriptionText = descriptionText;
    }

    public abstract void setViewModel(@Nullable ClassroomJoinViewModel viewModel);
}
