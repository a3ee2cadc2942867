/*
 * Binds a dialog layout of a title, a description and two included loading-button bindings to a
 * DialogViewModel. Setting the view model, an emission from one of its five StateFlows, or
 * invalidateAll marks bits in mDirtyFlags and leads to a rebind; executeBindings then takes and
 * clears the bits under the lock, reads only the flows whose bits are set, re-registers them for
 * change events, writes the values into the views and finally runs the two included bindings. The
 * two nested Function0 classes forward button clicks to the view model and are cached in fields
 * for reuse.
 */
package app.databinding;

import com.belriria.student.BR;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewDataBindingKtx;
import androidx.lifecycle.LifecycleOwner;

import adapters.TextBindingAdapter;
import auth.state.ButtonStyle;
import binding.BindingAdapters;
import com.belriria.student.R;
import feature.dktoffboarding.DialogViewModel;
import kotlinx.coroutines.flow.StateFlow;
import kotlin.jvm.functions.Function0;

public final class DialogButtonsBinding extends DialogButtonsBindingBase  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ConstraintLayout mboundView0;
    private PrimaryButtonAction mViewModelOnPrimaryButtonClickedKotlinJvmFunctionsFunction0;
    private SecondaryButtonAction mViewModelOnSecondaryButtonClickedKotlinJvmFunctionsFunction0;

    static {
        // Seven binding slots; slot 3, the container, includes two loading_button layouts whose
        // bindings land in slots 4 and 5.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(3, new String[]{"loading_button", "loading_button"},
                new int[]{4, 5}, new int[]{R.layout.loading_button, R.layout.loading_button});
        // The bottom line has no binding expression, so it is found by its id and placed in slot
        // 6.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bottom_line, 6);
    }

    /**
     * Bits: 0x1 primary included binding, 0x2 secondary loading flow, 0x4 secondary title flow,
     * 0x8 title flow, 0x10 description flow, 0x20 primary title flow, 0x40 secondary included
     * binding, 0x80 viewModel, 0x100 full refresh. It starts as all ones so nothing reads as clean
     * before the constructor's invalidateAll sets it to 0x100.
     */
    private long mDirtyFlags = -1L;

    public DialogButtonsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated view tree once and returns the 7 slots the private
        // constructor unpacks.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    // The layout's views are looked up first, then handed to the base binding.
    private DialogButtonsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // Slots go to the base constructor by position: 3 the container, 6 the bottom line, 4 and
        // 5 the two button bindings, 1 and 2 the two text views.
        super(bindingComponent, root, (androidx.constraintlayout.widget.ConstraintLayout) bindings[3], (android.widget.TextView) bindings[2], (android.view.View) bindings[6], (LoadingButtonBinding) bindings[4], (LoadingButtonBinding) bindings[5], (android.widget.TextView) bindings[1]);

        // Clearing the tags removes the markers mapBindings used to locate these views.
        this.container.setTag(null);
        this.descriptionView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Linking the included bindings to this one makes their rebind requests run through this
        // binding.
        setContainedBinding(this.primaryButton);
        setContainedBinding(this.secondaryButton);
        this.titleView.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings fills every view.
        invalidateAll();
    }

    @Override
    public final boolean hasPendingBindings() {
        // Pending if this binding or either included button has unapplied changes; the own flags
        // are read under the same lock their writers use.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (primaryButton.hasPendingBindings()) {
            return true;
        }
        if (secondaryButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assignment rather than OR: earlier bits can be dropped because 0x100 is part of
            // every mask in executeBindings, so the next pass refreshes everything anyway.
            mDirtyFlags = 256;
        }
        primaryButton.invalidateAll();
        secondaryButton.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given at registration: 1 to 5 are the view model's StateFlows,
        // 0 and 6 the two included button bindings. Returning true tells the library to schedule a
        // rebind; false ignores the event.
        switch (localFieldId) {
            case 0: {
                LoadingButtonBinding changedBinding = (LoadingButtonBinding) object;
                return onChangePrimaryButton(fieldId);
            }
            case 1: {
                StateFlow changedFlow = (StateFlow) object;
                return onChangeViewModelSecondaryLoading(fieldId);
            }
            case 2: {
                StateFlow changedFlow = (StateFlow) object;
                return onChangeViewModelSecondaryTitle(fieldId);
            }
            case 3: {
                StateFlow changedFlow = (StateFlow) object;
                return onChangeViewModelTitle(fieldId);
            }
            case 4: {
                StateFlow changedFlow = (StateFlow) object;
                return onChangeViewModelDescription(fieldId);
            }
            case 5: {
                StateFlow changedFlow = (StateFlow) object;
                return onChangeViewModelPrimaryTitle(fieldId);
            }
            case 6: {
                LoadingButtonBinding changedBinding = (LoadingButtonBinding) object;
                // Only a whole-object change, fieldId 0, marks the secondary button bit.
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 0x40L;
                        return true;
                    }
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Each onChange method here follows one pattern: only fieldId 0 counts, and it ORs the
     * method's own bit into mDirtyFlags under the lock and returns true.
     */
    public final boolean onChangePrimaryButton(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
                mDirtyFlags |= 0x1L;
        }
        return true;
    }
    public final boolean onChangeViewModelSecondaryLoading(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
                mDirtyFlags |= 0x2L;
        }
        return true;
    }
    public final boolean onChangeViewModelSecondaryTitle(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
                mDirtyFlags |= 0x4L;
        }
        return true;
    }
    public final boolean onChangeViewModelTitle(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
                mDirtyFlags |= 0x8L;
        }
        return true;
    }
    public final boolean onChangeViewModelDescription(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
                mDirtyFlags |= 0x10L;
        }
        return true;
    }
    public final boolean onChangeViewModelPrimaryTitle(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
                mDirtyFlags |= 0x20L;
        }
        return true;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Only the viewModel variable is accepted; the cast throws ClassCastException for an
        // object of another type, while null passes through and clears the view model.
        if (variableId == BR.viewModel) {
            setViewModel((DialogViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public final void setViewModel(@Nullable DialogViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // 0x80 is in every view-model mask, so the next pass re-reads all five flows, moves
            // their registrations to the new view model's flows and rebinds both click actions.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Forwarded so the included buttons work under the same lifecycle owner as this binding.
        super.setLifecycleOwner(lifecycleOwner);
        primaryButton.setLifecycleOwner(lifecycleOwner);
        secondaryButton.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // The bits are copied and cleared together under the lock, so a change arriving during
        // this pass sets fresh bits and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each value stays null when the view model or its flow is null, and that null is what
        // reaches the views.
        java.lang.Boolean viewModelSecondaryLoadingGetValue = null;
        PrimaryButtonAction viewModelOnPrimaryButtonClickedKotlinJvmFunctionsFunction0 = null;
        DialogViewModel viewModel = this.viewModel;
        SecondaryButtonAction viewModelOnSecondaryButtonClickedKotlinJvmFunctionsFunction0 = null;
        java.lang.String viewModelSecondaryTitleGetValue = null;
        java.lang.String viewModelTitleGetValue = null;
        java.lang.String viewModelPrimaryTitleGetValue = null;
        java.lang.String viewModelDescriptionGetValue = null;

        // Example: a new secondary title emits and onFieldChange sets 0x4; 0x4 & 0x1be is
        // non-zero, only the 0x184 block reads a flow, and below only secondaryButton.setText
        // runs.
        if ((dirtyFlags & 0x1beL) != 0) {
            if ((dirtyFlags & 0x182L) != 0) {
                    StateFlow<Boolean> viewModelSecondaryLoading = null;
                    if (viewModel != null) {
                        viewModelSecondaryLoading = viewModel.isLogoutInProgress();
                    }
                    // Registers the flow in slot 1 so its emissions reach onFieldChange; passing
                    // null, as when viewModel is null, drops any earlier registration for that
                    // slot.
                    ViewDataBindingKtx.updateStateFlowRegistration(this, 1, viewModelSecondaryLoading);

                    if (viewModelSecondaryLoading != null) {
                        viewModelSecondaryLoadingGetValue = viewModelSecondaryLoading.getValue();
                    }
            }
            if ((dirtyFlags & 0x184L) != 0) {
                    StateFlow<String> viewModelSecondaryTitle = null;
                    if (viewModel != null) {
                        viewModelSecondaryTitle = viewModel.getSecondaryButtonLabel();
                    }
                    ViewDataBindingKtx.updateStateFlowRegistration(this, 2, viewModelSecondaryTitle);

                    if (viewModelSecondaryTitle != null) {
                        viewModelSecondaryTitleGetValue = viewModelSecondaryTitle.getValue();
                    }
            }
            if ((dirtyFlags & 0x188L) != 0) {
                    StateFlow<String> viewModelTitle = null;
                    if (viewModel != null) {
                        viewModelTitle = viewModel.getTitle();
                    }
                    ViewDataBindingKtx.updateStateFlowRegistration(this, 3, viewModelTitle);

                    if (viewModelTitle != null) {
                        viewModelTitleGetValue = viewModelTitle.getValue();
                    }
            }
            if ((dirtyFlags & 0x190L) != 0) {
                    StateFlow<String> viewModelDescription = null;
                    if (viewModel != null) {
                        viewModelDescription = viewModel.getDescription();
                    }
                    ViewDataBindingKtx.updateStateFlowRegistration(this, 4, viewModelDescription);

                    if (viewModelDescription != null) {
                        viewModelDescriptionGetValue = viewModelDescription.getValue();
                    }
            }
            if ((dirtyFlags & 0x1a0L) != 0) {
                    StateFlow<String> viewModelPrimaryTitle = null;
                    if (viewModel != null) {
                        viewModelPrimaryTitle = viewModel.getPrimaryButtonLabel();
                    }
                    ViewDataBindingKtx.updateStateFlowRegistration(this, 5, viewModelPrimaryTitle);

                    if (viewModelPrimaryTitle != null) {
                        viewModelPrimaryTitleGetValue = viewModelPrimaryTitle.getValue();
                    }
            }
            // With viewModel null both action locals stay null, so the buttons below receive null
            // click actions.
            if ((dirtyFlags & 0x180L) != 0 && viewModel != null) {
                    // The click listeners are created once and re-bound to the current view model.
                    PrimaryButtonAction primaryButtonAction = this.mViewModelOnPrimaryButtonClickedKotlinJvmFunctionsFunction0;
                    if (primaryButtonAction == null) {
                        primaryButtonAction = new PrimaryButtonAction();
                        this.mViewModelOnPrimaryButtonClickedKotlinJvmFunctionsFunction0 = primaryButtonAction;
                    }
                    viewModelOnPrimaryButtonClickedKotlinJvmFunctionsFunction0 = primaryButtonAction.bind(viewModel);
                    SecondaryButtonAction secondaryButtonAction = this.mViewModelOnSecondaryButtonClickedKotlinJvmFunctionsFunction0;
                    if (secondaryButtonAction == null) {
                        secondaryButtonAction = new SecondaryButtonAction();
                        this.mViewModelOnSecondaryButtonClickedKotlinJvmFunctionsFunction0 = secondaryButtonAction;
                    }
                    viewModelOnSecondaryButtonClickedKotlinJvmFunctionsFunction0 = secondaryButtonAction.bind(viewModel);
            }
        }
        if ((dirtyFlags & 0x190L) != 0) {
                BindingAdapters.bindText(this.descriptionView, viewModelDescriptionGetValue);
        }
        // Setup that runs only on a full refresh: both buttons enabled, the primary one not
        // loading, and each given its fixed style.
        if ((dirtyFlags & 0x100L) != 0) {
                this.primaryButton.setEnabled(true);
            this.primaryButton.setLoading(false);
            this.primaryButton.setStyle(ButtonStyle.PRIMARY);
            this.secondaryButton.setEnabled(true);
            this.secondaryButton.setStyle(ButtonStyle.SECONDARY);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
                this.primaryButton.setText(viewModelPrimaryTitleGetValue);
        }
        if ((dirtyFlags & 0x180L) != 0) {
                this.primaryButton.setClickAction(viewModelOnPrimaryButtonClickedKotlinJvmFunctionsFunction0);
            this.secondaryButton.setClickAction(viewModelOnSecondaryButtonClickedKotlinJvmFunctionsFunction0);
        }
        if ((dirtyFlags & 0x182L) != 0) {
                // The loading value is passed on as is, including null when the view model or its
                // flow is null.
                this.secondaryButton.setLoading(viewModelSecondaryLoadingGetValue);
        }
        if ((dirtyFlags & 0x184L) != 0) {
                this.secondaryButton.setText(viewModelSecondaryTitleGetValue);
        }
        if ((dirtyFlags & 0x188L) != 0) {
                TextBindingAdapter.setText(this.titleView, viewModelTitleGetValue);
        }
        // The included bindings run after this binding's own updates, within the same pass.
        executeBindingsOn(primaryButton);
        executeBindingsOn(secondaryButton);
    }

    /**
     * Function0 adapter that forwards a click to the bound view model's onPrimaryButtonClicked and
     * returns null as its result.
     */
    public static final class PrimaryButtonAction implements Function0 {
        private DialogViewModel value;

        public final PrimaryButtonAction bind(DialogViewModel value) {
            this.value = value;
            // Returning null for a null model lets the caller hand a null click action to the
            // button.
            if (value == null) {
                return null;
            }
            return this;
        }

        @Override
        public final Object invoke() {
            value.onPrimaryButtonClicked();
            return null;
        }
    }

    /**
     * Works like PrimaryButtonAction, but a click calls onSecondaryButtonClicked.
     */
    public static final class SecondaryButtonAction implements Function0 {
        private DialogViewModel value;

        public final SecondaryButtonAction bind(DialogViewModel value) {
            this.value = value;
            if (value == null) {
                return null;
            }
            return this;
        }

        @Override
        public final Object invoke() {
            value.onSecondaryButtonClicked();
            return null;
        }
    }
}
