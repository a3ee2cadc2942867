/*
 * Holds the terms screen's views and included bindings as public final references that a fragment
 * can reach, plus the nullable view model that the subclass binds. The constructor only stores
 * references that its subclass has already resolved from the inflated layout. The subclass
 * supplies setViewModel and all binding work.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import termsandconditions.TermsAndConditionsViewModel;

/**
 * Binding of layout terms_and_conditions: the terms text, five titled check boxes and the accept button.
 */
public abstract class TermsAndConditionsBinding extends ViewDataBinding {
    @NonNull
    public final TitledCheckboxBinding sixthCheckbox;
    @NonNull
    public final TitledCheckboxBinding fifthCheckbox;
    @NonNull
    public final LoadingButtonBinding loadingButton;
    @NonNull
    public final TextView termsText;
    @NonNull
    public final View barPlaceholder;
    @NonNull
    public final TitledCheckboxBinding ninthCheckbox;
    @NonNull
    public final TitledCheckboxBinding subtitleCheckbox;
    @NonNull
    public final TitledCheckboxBinding extraCheckbox;
    /**
     * Stays null until setViewModel is called. While it is null, the implementation registers no
     * flows and its accept action does nothing.
     */
    @Nullable
    protected TermsAndConditionsViewModel viewModel;

    /**
     * Argument order matters: the subclass passes entries of its bindings array by position, and
     * all five checkbox parameters share one type. Swapping two of them would compile and then
     * bind the wrong views.
     */
    protected TermsAndConditionsBinding(DataBindingComponent bindingComponent, View root,
                                        TitledCheckboxBinding sixthCheckbox, TitledCheckboxBinding fifthCheckbox,
                                        LoadingButtonBinding loadingButton, TextView termsText, View barPlaceholder,
                                        TitledCheckboxBinding ninthCheckbox, TitledCheckboxBinding subtitleCheckbox,
                                        TitledCheckboxBinding extraCheckbox) {
        // Local ids 0 to 12: the view model's flows and the included bindings.
        super(bindingComponent, root, 13);
        // Only stores the references; the included bindings are attached to this binding later by
        // the subclass's setContainedBinding calls.
        this.sixthCheckbox = sixthCheckbox;
        this.fifthCheckbox = fifthCheckbox;
        this.loadingButton = loadingButton;
        this.termsText = termsText;
        this.barPlaceholder = barPlaceholder;
        this.ninthCheckbox = ninthCheckbox;
        this.subtitleCheckbox = subtitleCheckbox;
        this.extraCheckbox = extraCheckbox;
    }

    /**
     * Implementations store the model, mark it dirty and schedule a pass; nothing is bound
     * synchronously here.
     */
    public abstract void setViewModel(@Nullable TermsAndConditionsViewModel viewModel);
}
