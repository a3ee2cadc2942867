/*
 * Binds a BravoFenViewModel to a validation form made of an included input binding, a primary and
 * a secondary loading button binding, and an error text view. The view model's show-error,
 * continue-enabled and task-description state flows, the three included bindings,
 * setValidationViewModel and invalidateAll each set a bit in mDirtyFlags and request a rebind.
 * executeBindings re-reads only the flows whose bits are set and writes fixed texts and styles on
 * a full invalidation. It then runs each included binding's pass. Invalidation, pending checks and
 * the lifecycle owner are forwarded to all three included bindings.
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

import kotlinx.coroutines.flow.StateFlow;
import bravofen.BravoFenViewModel;
import auth.state.ButtonStyle;

public final class ValidationBindingImpl extends ValidationBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;

    @NonNull
    private final ConstraintLayout mboundView0;

    @NonNull
    private final ConstraintLayout mboundView1;

    /**
     * Bit 1 means the primary button changed, 2 the input, 4 the show-error flow, 8 the
     * continue-enabled flow, 16 the task-description flow, 32 the secondary button, 64 a new view
     * model, and 128 a full invalidation.
     */
    private long mDirtyFlags;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        // These includes sit inside the container at slot 1. The validation_input layout fills
        // slot 3 and the two loading_button layouts fill slots 4 and 5; the constructor takes slot
        // 5 as the primary button and slot 4 as the secondary.
        sIncludes.setIncludes(1,
                new String[]{"validation_input", "loading_button", "loading_button"},
                new int[]{3, 4, 5},
                new int[]{2131558743, 2131558657, 2131558657});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.belriria.student.R.id.divider, 6);
        sViewsWithIds.put(com.belriria.student.R.id.errorTextTop, 7);
    }

    public ValidationBindingImpl(@Nullable DataBindingComponent bindingComponent,
                                 @NonNull View root) {
        this(bindingComponent, root, (Object[]) ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private ValidationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (LoadingButtonBinding) bindings[5], (LoadingButtonBinding) bindings[4], (View) bindings[6], (ValidationInputBinding) bindings[3], (TextView) bindings[2]);
        this.mDirtyFlags = -1L;
        // Each included binding is registered as a child of this binding.
        setContainedBinding(this.primaryButtonBinding);
        setContainedBinding(this.secondaryButtonBinding);
        setContainedBinding(this.inputBinding);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.errorText.setTag(null);
        setRootTag(root);
        // Replaces the -1 start value with bit 128 and, through invalidateAll, also invalidates
        // all three included bindings.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in any included binding counts as pending here, because their passes run at
        // the end of executeBindings.
        if (this.inputBinding.hasPendingBindings()) {
            return true;
        }
        if (this.secondaryButtonBinding.hasPendingBindings()) {
            return true;
        }
        if (this.primaryButtonBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 128;
        }
        this.inputBinding.invalidateAll();
        this.secondaryButtonBinding.invalidateAll();
        this.primaryButtonBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids 2, 3 and 4 are the slots that executeBindings registers the three view model flows
        // under, so their emissions arrive through these cases.
        switch (localFieldId) {
            case 0:
                return onChangePrimaryButton(fieldId);
            case 1:
                return onChangeInputBinding(fieldId);
            case 2:
                return onChangeValidationViewModelShowError(fieldId);
            case 3:
                return onChangeValidationViewModelContinueEnabled(fieldId);
            case 4:
                return onChangeValidationViewModelTaskDescription(fieldId);
            case 5:
                return onChangeSecondaryButton(fieldId);
        }
        return false;
    }

    /**
     * Bits 1, 2 and 32 set by the included-binding callbacks are outside every mask in
     * executeBindings. They only cause a new pass, which still runs executeBindingsOn for each
     * included binding.
     */
    public boolean onChangePrimaryButton(int fieldId) {
        // Any field id other than 0 is reported as unhandled and leaves the flags unchanged; the
        // same holds for every callback below.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    public boolean onChangeInputBinding(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    public boolean onChangeValidationViewModelShowError(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSecondaryButton(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 32L;
            }
            return true;
        }
        return false;
    }

    public boolean onChangeValidationViewModelTaskDescription(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 16L;
            }
            return true;
        }
        return false;
    }

    public boolean onChangeValidationViewModelContinueEnabled(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setValidationViewModel(@Nullable BravoFenViewModel ValidationViewModel) {

        this.validationViewModel = ValidationViewModel;
        synchronized (this) {
            // Bit 64 is part of every view model mask in executeBindings, so a new view model
            // re-reads all three flows.
            this.mDirtyFlags |= 64L;
        }
        notifyPropertyChanged(BR.viewModel);
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        BravoFenViewModel ValidationViewModel = this.validationViewModel;
        Boolean validationViewModelShowErrorGetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxValidationViewModelShowErrorGetValue = false;
        String rootGetResourcesGetStringValidationViewModelShowErrorGetValue = null;
        StateFlow<String> validationViewModelTaskDescription = null;
        StateFlow<Boolean> validationViewModelShowError = null;
        StateFlow<Boolean> validationViewModelContinueEnabled = null;
        Boolean validationViewModelContinueEnabledGetValue = null;
        String validationViewModelTaskDescriptionGetValue = null;

        // Mask 220 covers bits 4, 8, 16, 64 and 128. The inner masks 196, 200 and 208 each add one
        // flow bit to 64 and 128, so a continue-enabled emission (bit 8) re-reads only that flow.
        if ((dirtyFlags & 220) != 0) {


            if ((dirtyFlags & 196) != 0) {
                if (ValidationViewModel != null) {

                    validationViewModelShowError = ValidationViewModel.getShowError();
                }
                // Slot 2 routes this flow's emissions back through onFieldChange case 2; a null
                // flow from a null view model drops any earlier registration.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 2, validationViewModelShowError);

                if (validationViewModelShowError != null) {
                    validationViewModelShowErrorGetValue = validationViewModelShowError.getValue();
                }


                // A null value unboxes to false, so with no view model the error string is not
                // loaded and null is sent as the error text.
                androidxDatabindingViewDataBindingSafeUnboxValidationViewModelShowErrorGetValue = ViewDataBinding.safeUnbox(validationViewModelShowErrorGetValue);
                if ((dirtyFlags & 196) != 0) {

                    dirtyFlags |= androidxDatabindingViewDataBindingSafeUnboxValidationViewModelShowErrorGetValue ? 512 : 256;
                }
                if (androidxDatabindingViewDataBindingSafeUnboxValidationViewModelShowErrorGetValue) {

                    // The string resource is loaded only when the flag is true; otherwise the
                    // input's error text is cleared with null.
                    rootGetResourcesGetStringValidationViewModelShowErrorGetValue = getRoot().getResources().getString(2132017899);
                } else {

                    rootGetResourcesGetStringValidationViewModelShowErrorGetValue = null;
                }
            }

            if ((dirtyFlags & 200) != 0) {
                if (ValidationViewModel != null) {

                    validationViewModelContinueEnabled = ValidationViewModel.isContinueEnabled();
                }
                ViewDataBindingKtx.updateStateFlowRegistration(this, 3, validationViewModelContinueEnabled);

                if (validationViewModelContinueEnabled != null) {
                    validationViewModelContinueEnabledGetValue = validationViewModelContinueEnabled.getValue();
                }

            }
            if ((dirtyFlags & 208) != 0) {
                if (ValidationViewModel != null) {

                    validationViewModelTaskDescription = ValidationViewModel.getTaskDescription();
                }
                ViewDataBindingKtx.updateStateFlowRegistration(this, 4, validationViewModelTaskDescription);

                if (validationViewModelTaskDescription != null) {
                    validationViewModelTaskDescriptionGetValue = validationViewModelTaskDescription.getValue();
                }

            }
        }

        // Constant values, bound only after a full invalidation
        if ((dirtyFlags & 128) != 0) {
            // These texts, styles and input limits are written only on a full invalidation (bit
            // 128), not on each flow emission or view model change.
            this.primaryButtonBinding.setLoading(false);
            this.primaryButtonBinding.setText(getRoot().getResources().getString(2132017898));
            this.primaryButtonBinding.setStyle(ButtonStyle.PRIMARY);
            this.secondaryButtonBinding.setEnabled(true);
            this.secondaryButtonBinding.setLoading(false);
            this.secondaryButtonBinding.setText(getRoot().getResources().getString(2132017393));
            this.secondaryButtonBinding.setStyle(ButtonStyle.SECONDARY);
            this.inputBinding.setHint(getRoot().getResources().getString(2132017900));
            this.inputBinding.setInputType(2);
            this.inputBinding.setMaxLength(50);
        }
        if ((dirtyFlags & 200) != 0) {

            // The primary (Continue) button's enabled state follows continueEnabled, while the
            // secondary (Cancel) button stays fixed at enabled.
            this.primaryButtonBinding.setEnabled(validationViewModelContinueEnabledGetValue);
        }
        if ((dirtyFlags & 196) != 0) {

            // The raw Boolean, which may be null, goes to setShowError, while the error string
            // above was chosen from the unboxed value.
            this.inputBinding.setShowError(validationViewModelShowErrorGetValue);
            this.inputBinding.setErrorText(rootGetResourcesGetStringValidationViewModelShowErrorGetValue);
        }
        if ((dirtyFlags & 208) != 0) {

            // The task-description value is shown in the error text view; a null view model or
            // null value passes null to setText.
            this.errorText.setText(validationViewModelTaskDescriptionGetValue);
        }

        // The included bindings run after their setters above, so the values set in this pass are
        // applied in the same pass.
        executeBindingsOn(this.inputBinding);
        executeBindingsOn(this.secondaryButtonBinding);
        executeBindingsOn(this.primaryButtonBinding);
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Each included binding gets the same owner, so their own observations follow this
        // binding's lifecycle.
        this.inputBinding.setLifecycleOwner(lifecycleOwner);
        this.secondaryButtonBinding.setLifecycleOwner(lifecycleOwner);
        this.primaryButtonBinding.setLifecycleOwner(lifecycleOwner);
    }
}
