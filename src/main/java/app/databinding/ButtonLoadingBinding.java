/*
 * Binds a screen whose only live content is an included loading button to a ButtonViewModel.
 * setViewModel or an observed field change sets bits in a dirty mask and requests a rebind.
 * executeBindings later takes and clears that mask. On a full invalidate it pushes the fixed
 * loading, disabled and primary-style state into the included binding, and it hands that binding a
 * click action that calls the view model. Each pass also flushes the included binding, and
 * lifecycle owner changes are forwarded to it.
 */
package app.databinding;

import com.belriria.student.BR;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import auth.state.ButtonStyle;
import button.ButtonViewModel;

import kotlin.jvm.functions.Function0;

public final class ButtonLoadingBinding extends ButtonBindingBase {

    /**
     * Six binding slots. Slot 0 is the root, and the root's include puts the loading_button layout
     * in slot 1, which is why the constructor can cast bindings[1] to LoadingButtonBinding.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(6);
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes.setIncludes(0, new String[]{"loading_button"}, new int[]{1}, new int[]{2131558657});
        sViewsWithIds = new SparseIntArray();
        // Views found by ID fill slots 2 to 5, and the private constructor relies on these slot
        // numbers when it casts the array entries.
        sViewsWithIds.put(2131362274, 2);
        sViewsWithIds.put(2131363129, 3);
        sViewsWithIds.put(2131362892, 4);
        sViewsWithIds.put(2131362230, 5);
    }

    /**
     * Cached click wrapper. It is created on the first bind with a view model and reused
     * afterwards, so each pass points the same object at the current view model.
     */
    private OnButtonClickedFunction mViewModelOnButtonClickedKotlinJvmFunctionsFunction0;
    /**
     * Bit 1 marks an observed field change, bit 2 a new view model, and bit 4 a full invalidate
     * that also rebinds the fixed button state; the -1 start is replaced by 4 when the constructor
     * calls invalidateAll.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout mboundView0;

    public ButtonLoadingBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    // Receives the views mapped from the layout once.
    private ButtonLoadingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (TextView) bindings[5], (View) bindings[2], (LoadingButtonBinding) bindings[1], (TextView) bindings[3]);
        NestedScrollView nestedScrollView = (NestedScrollView) bindings[4];
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // The tag is cleared once mapBindings has used it to locate the root layout.
        this.mboundView0.setTag((Object) null);
        // Links the included binding to this one so its rebind requests are routed through this
        // binding.
        setContainedBinding(this.loadingButton);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigning replaces bits 1 and 2 with bit 4 alone, but mask 6 in executeBindings
            // includes bit 4, so the click action is still rebuilt.
            this.mDirtyFlags = 4;
        }
        this.loadingButton.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.loadingButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // No variable is accepted by ID, so the view model can only be set through setViewModel.
        return false;
    }

    @Override
    public final void setViewModel(ButtonViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only field 0 of observable 0 sets bit 1. No mask in executeBindings contains bit 1, so
        // the only effect is a pass that flushes the included binding.
        if (localFieldId == 0) {
            if (fieldId == 0) {
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        OnButtonClickedFunction onButtonClicked;
        // The mask is copied and cleared under the lock, so a change arriving during this pass
        // sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ButtonViewModel viewModel = this.viewModel;
        // With no view model the action is null, so setViewModel(null) sets bit 2 and the button
        // is given a null click action.
        if ((dirtyFlags & 6) == 0 || viewModel == null) {
            onButtonClicked = null;
        } else {
            OnButtonClickedFunction buttonClickedFunction = this.mViewModelOnButtonClickedKotlinJvmFunctionsFunction0;
            if (buttonClickedFunction == null) {
                buttonClickedFunction = new OnButtonClickedFunction();
                this.mViewModelOnButtonClickedKotlinJvmFunctionsFunction0 = buttonClickedFunction;
            }
            // setValue returns null only when given null, which the guard above excludes, so this
            // yields the cached wrapper.
            onButtonClicked = buttonClickedFunction.setValue(viewModel);
        }
        // The fixed state is written only on a full invalidate, not on every view model change.
        if ((dirtyFlags & 4) != 0) {
            this.loadingButton.setLoading(Boolean.TRUE);
            this.loadingButton.setEnabled(Boolean.FALSE);
            this.loadingButton.setStyle(ButtonStyle.PRIMARY);
        }
        if ((dirtyFlags & 6) != 0) {
            this.loadingButton.setClickAction(onButtonClicked);
        }
        // Runs the included binding's pending work now, after the setters above have marked it
        // dirty.
        executeBindingsOn(this.loadingButton);
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.loadingButton.setLifecycleOwner(lifecycleOwner);
    }

    public static final class OnButtonClickedFunction implements Function0 {
        private ButtonViewModel value;

        /**
         * Calls through to the view model stored by the last setValue, and returns null as the
         * Function0 result.
         */
        @Override
        public final Object invoke() {
            this.value.onPrimaryButtonClicked();
            return null;
        }

        public final OnButtonClickedFunction setValue(ButtonViewModel value) {
            this.value = value;
            if (value == null) {
                return null;
            }
            return this;
        }
    }
}
