/*
 * Binds a ButtonViewModel to a layout holding a label text and an included loading button binding.
 * Setting the view model, a full invalidation, an emission from the label or button-text state
 * flow, and a change in the included binding each set a bit in mDirtyFlags and request a rebind.
 * executeBindings reads only the values whose bits are set and writes them to the label and the
 * included binding. It then runs the included binding's own pass, so both update together.
 * Invalidation, pending checks and the lifecycle owner are forwarded to the included binding.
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

import button.ButtonViewModel;
import adapters.TextBindingAdapter;
import kotlinx.coroutines.flow.StateFlow;
import kotlin.jvm.functions.Function0;
import auth.state.ButtonStyle;

public final class LoadingButtonBindingImpl extends LoadingButtonBinding2 {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;
    /**
     * Kept across passes, so a single listener instance is reused and only pointed at the current
     * view model.
     */
    private LoadingButtonBindingImpl.PrimaryClickListener mViewModelOnPrimaryButtonClickedKotlinJvmFunctionsFunction0;
    /**
     * Bit 1 means the included binding changed, 2 the label flow, 4 the button text flow, 8 a new
     * view model, and 16 a full invalidation.
     */
    private long mDirtyFlags;

    @NonNull
    private final ConstraintLayout mboundView0;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        // The include inside container slot 0 fills slot 2 of the mapped array with the
        // loading_button layout's binding, which the constructor casts to LoadingButtonBinding.
        sIncludes.setIncludes(0,
                new String[]{"loading_button"},
                new int[]{2},
                new int[]{2131558657});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.belriria.student.R.id.icon, 3);
    }

    public LoadingButtonBindingImpl(@Nullable DataBindingComponent bindingComponent,
                                    @NonNull View root) {
        this(bindingComponent, root, (Object[]) ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private LoadingButtonBindingImpl(DataBindingComponent bindingComponent,
                                     View root, Object[] bindings) {
        super(bindingComponent, root, (LoadingButtonBinding) bindings[2], (TextView) bindings[1]);
        this.mDirtyFlags = -1L;
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Registers the included binding as a child of this binding.
        setContainedBinding(this.loadingButtonBinding);
        this.labelText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding also counts as pending here, because its pass runs
        // inside this binding's executeBindings.
        if (this.loadingButtonBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 16;
        }
        // The included binding is invalidated too, so its next pass rewrites every value this
        // binding sets on it.
        this.loadingButtonBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Bit 1 set by this case is outside every mask in executeBindings, so it only
                // causes a new pass, in which executeBindingsOn still runs the included binding.
                return onChangeLoadingButtonBinding(fieldId);
            case 1:
                return onChangeViewModelLabel(fieldId);
            case 2:
                return onChangeViewModelButtonText(fieldId);
        }
        return false;
    }

    public boolean onChangeLoadingButtonBinding(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    public boolean onChangeViewModelLabel(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelButtonText(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable ButtonViewModel viewModel) {

        this.viewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 8L;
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
        ButtonViewModel viewModel = this.viewModel;
        String buttonViewModelButtonTextGetValue = null;
        LoadingButtonBindingImpl.PrimaryClickListener viewModelOnPrimaryButtonClickedKotlinJvmFunctionsFunction0 = null;
        String buttonViewModelLabelGetValue = null;
        StateFlow<String> buttonViewModelLabel = null;
        StateFlow<String> buttonViewModelButtonText = null;

        // Mask 30 covers bits 2, 4, 8 and 16. The inner masks pick the bits for each value: 26 is
        // label, view model and invalidation. A label emission (bit 2) therefore re-reads only the
        // label and leaves the button text and click action untouched.
        if ((dirtyFlags & 30) != 0) {


            if ((dirtyFlags & 26) != 0) {
                if (viewModel != null) {

                    buttonViewModelLabel = viewModel.getLabel();
                }
                // Slot 1 routes this flow's emissions back through onFieldChange case 1; a null
                // flow drops any registration left from an earlier view model.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 1, buttonViewModelLabel);

                if (buttonViewModelLabel != null) {
                    buttonViewModelLabelGetValue = buttonViewModelLabel.getValue();
                }

            }
            if ((dirtyFlags & 28) != 0) {
                if (viewModel != null) {

                    buttonViewModelButtonText = viewModel.getButtonText();
                }
                ViewDataBindingKtx.updateStateFlowRegistration(this, 2, buttonViewModelButtonText);

                if (buttonViewModelButtonText != null) {
                    buttonViewModelButtonTextGetValue = buttonViewModelButtonText.getValue();
                }

            }
            if ((dirtyFlags & 24) != 0) {

                if (viewModel != null) {
                    // The listener is created once; setValue only retargets it, so later passes do
                    // not allocate new listeners.
                    if (this.mViewModelOnPrimaryButtonClickedKotlinJvmFunctionsFunction0 == null) {
                        this.mViewModelOnPrimaryButtonClickedKotlinJvmFunctionsFunction0 = new LoadingButtonBindingImpl.PrimaryClickListener();
                    }
                    viewModelOnPrimaryButtonClickedKotlinJvmFunctionsFunction0 = this.mViewModelOnPrimaryButtonClickedKotlinJvmFunctionsFunction0.setValue(viewModel);
                }
            }
        }

        // Constant values, bound only after a full invalidation
        if ((dirtyFlags & 16) != 0) {
            // These fixed values reach the included binding only on a full invalidation, since
            // only invalidateAll sets bit 16.
            this.loadingButtonBinding.setEnabled(true);
            this.loadingButtonBinding.setLoading(false);
            this.loadingButtonBinding.setStyle(ButtonStyle.PRIMARY);
        }
        if ((dirtyFlags & 28) != 0) {

            this.loadingButtonBinding.setText(buttonViewModelButtonTextGetValue);
        }
        if ((dirtyFlags & 24) != 0) {

            this.loadingButtonBinding.setClickAction(viewModelOnPrimaryButtonClickedKotlinJvmFunctionsFunction0);
        }
        if ((dirtyFlags & 26) != 0) {

            TextBindingAdapter.setText(this.labelText, buttonViewModelLabelGetValue);
        }

        // Runs the included binding's pass after the setters above, so the new text and click
        // action are applied in this same pass.
        executeBindingsOn(this.loadingButtonBinding);
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner to the included binding, so the flows it observes follow the same
        // lifecycle as this binding's.
        this.loadingButtonBinding.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Adapts ButtonViewModel.onPrimaryButtonClicked to a Kotlin no-argument function that can be
     * handed to setClickAction.
     */
    public static final class PrimaryClickListener implements Function0 {

        private ButtonViewModel value;

        @Override
        public Object invoke() {
            // Needs a view model set through setValue. In this file, setValue is called only with
            // a non-null view model.
            this.value.onPrimaryButtonClicked();
            return null;
        }

        public LoadingButtonBindingImpl.PrimaryClickListener setValue(ButtonViewModel value) {
            this.value = value;
            // Returns null rather than this for a null view model, so no listener is produced
            // without a target.
            return value == null ? null : this;
        }
    }
}
