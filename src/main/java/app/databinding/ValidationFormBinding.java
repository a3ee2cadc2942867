/*
 * Binds a form of two text inputs, two titled checkboxes, a description text and two loading
 * buttons to a ClassroomJoinViewModel. Each change, whether a new view model, a full invalidation
 * or a watched StateFlow emitting, sets a bit in mDirtyFlags and asks for a rebind.
 * executeBindings then takes and clears those bits under the object lock and updates only the
 * views tied to them. Fixed texts, limits and styles are applied only on a full invalidation,
 * while enabled, loading, checked and visibility state comes from the view model's flows. The
 * primary button reports clicks through submit(), and the skip button through a reusable
 * SkipClickCallback bound to the current view model.
 */
package app.databinding;

import com.belriria.student.BR;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.bindingadapters.ViewBindingAdapters;
import callback.ActionListener;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.StateFlow;
import auth.state.ButtonStyle;
import classroom.join.ClassroomJoinViewModel;

/**
 * Also acts as the click handler for the primary button, so the binding itself receives that
 * button's action and forwards it to the view model.
 */
public final class ValidationFormBinding extends FormBindingBase implements ActionListener.ActionHandler {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Click action handed to the primary button; built once in the constructor with this binding
     * as handler and id 1.
     */
    private final Function0 mCallback84;
    @Nullable
    private SkipClickCallback mViewModelOnSkipButtonClickedKotlinJvmFunctionsFunction0;
    private final ConstraintLayout mboundView0;
    private final ConstraintLayout mboundView1;
    /**
     * Bit set of pending updates; starts with every bit set, and the constructor then replaces it
     * with the full-invalidation bit through invalidateAll().
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(12);
        sIncludes.setIncludes(
            1,
            new String[]{"validation_input", "validation_input", "titled_checkbox", "titled_checkbox", "loading_button", "loading_button"},
            new int[]{3, 4, 5, 6, 7, 8},
            new int[]{2131558743, 2131558743, 2131558739, 2131558739, 2131558657, 2131558657}
        );
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362274, 9);
        sViewsWithIds.put(2131363129, 10);
        sViewsWithIds.put(2131362230, 11);
    }

    public ValidationFormBinding(@NonNull final androidx.databinding.DataBindingComponent component, @NonNull final View root) {
        // Walks the view tree into a 12-slot array using the include and id tables above; slot
        // numbers here must match the casts in the private constructor.
        this(component, root, androidx.databinding.ViewDataBinding.mapBindings(component, root, 12, ValidationFormBinding.sIncludes, ValidationFormBinding.sViewsWithIds));
    }

    private ValidationFormBinding(final androidx.databinding.DataBindingComponent component, @NonNull final View root, @Nullable final Object[] bindings) {
        // Slots 3 to 8 hold the included bindings, slot 9 a plain View, slots 2 and 11 TextViews;
        // a change in the layout tables without matching this cast order would throw
        // ClassCastException.
        super(component, root, (ValidationInputBinding) bindings[3],
                (TextView) bindings[11],
                (View) bindings[9],
                (LoadingButtonBinding) bindings[7],
                (ValidationInputBinding) bindings[4],
                (TitledCheckboxBinding) bindings[6],
                (LoadingButtonBinding) bindings[8],
                (TitledCheckboxBinding) bindings[5],
                (TextView) bindings[2]
        );
        // Registers each included binding as a child so it follows this binding's lifecycle and
        // rebind scheduling.
        setContainedBinding(firstInput);
        setContainedBinding(primaryButton);
        mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the tag used during layout mapping, so the view carries no stale binding tag
        // after setup.
        mboundView0.setTag(null);
        mboundView1 = (ConstraintLayout) bindings[1];
        mboundView1.setTag(null);
        setContainedBinding(secondInput);
        setContainedBinding(secondCheckbox);
        setContainedBinding(skipButton);
        setContainedBinding(firstCheckbox);
        descriptionText.setTag(null);
        // Ties the root view to this binding; it must run after all slots are assigned so lookups
        // from the root find a complete binding.
        setRootTag(root);
        // listeners
        mCallback84 = new ActionListener(this, 1);
        // invalidate all
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Own bits are read under the lock because setters and field callbacks may change them
        // from another thread.
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        // Pending work in any included binding also counts, since executeBindings drives those
        // children at its end.
        if (firstInput.hasPendingBindings()) {
            return true;
        }
        if (secondInput.hasPendingBindings()) {
            return true;
        }
        if (firstCheckbox.hasPendingBindings()) {
            return true;
        }
        if (secondCheckbox.hasPendingBindings()) {
            return true;
        }
        if (primaryButton.hasPendingBindings()) {
            return true;
        }
        if (skipButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object value) {
        // No variable id is handled here, so it returns false for every id; the view model is set
        // only through setViewModel.
        return false;
    }

    @Override
    public void setViewModel(@Nullable final ClassroomJoinViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // Bit 0x1000 appears in every update mask in executeBindings, so a new view model
            // refreshes every view state and reregisters every flow.
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(BR.viewModel);
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: any earlier bits are dropped, which is harmless because
            // 0x2000 is also in every mask, and it alone enables the block of fixed texts and
            // limits.
            mDirtyFlags = 0x2000L;
        }
        // Children are invalidated too, so their own views are fully rewritten on the next pass.
        firstInput.invalidateAll();
        secondInput.invalidateAll();
        firstCheckbox.invalidateAll();
        secondCheckbox.invalidateAll();
        primaryButton.invalidateAll();
        skipButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean onFieldChange(final int localFieldId, @Nullable final Object object, final int fieldId) {
        // localFieldId is the id a flow was registered under in executeBindings; only a change of
        // the whole field (fieldId 0) marks work, and any other id returns false.
        switch (localFieldId) {
            case 0: {
                return onChangeSkipFlag(fieldId);
            }
            case 1: {
                return onChangeInputFlag(fieldId);
            }
            case 2: {
                return onChangeEnabledFlag(fieldId);
            }
            case 3: {
                return onChangeTitleFlag(fieldId);
            }
            case 4: {
                return onChangeErrorFlag(fieldId);
            }
            case 5: {
                return onChangeVisibleFlag(fieldId);
            }
            case 6: {
                return onChangeSubtitleFlag(fieldId);
            }
            case 7: {
                return onChangeCheckFlag(fieldId);
            }
            case 8: {
                return onChangeLoadingFlag(fieldId);
            }
            case 9: {
                return onChangeStatusFlag(fieldId);
            }
            case 10: {
                return onChangeHintFlag(fieldId);
            }
            case 11: {
                if (fieldId == 0) {
                    synchronized (this) {
                        // Local field 11 is the second input's visibility flow; example: an
                        // emission sets 0x800, which passes the 0x3800 check and updates only that
                        // input's visibility.
                        mDirtyFlags |= 0x800L;
                        return true;
                    }
                }
                break;
            }
        }
        return false;
    }

    public boolean onChangeStatusFlag(final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Local field 9 sets bit 0x200, and true tells the caller a rebind is needed.
            mDirtyFlags |= 0x200L;
        }
        return true;
    }

    public boolean onChangeSkipFlag(final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Local field 0 sets bit 0x1.
            mDirtyFlags |= 0x1L;
        }
        return true;
    }

    public boolean onChangeErrorFlag(final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Local field 4, registered for the second checkbox's checked flow, sets 0x10, which
            // the 0x3010 masks pick up.
            mDirtyFlags |= 0x10L;
        }
        return true;
    }

    public boolean onChangeLoadingFlag(final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Local field 8 sets bit 0x100.
            mDirtyFlags |= 0x100L;
        }
        return true;
    }

    public boolean onChangeInputFlag(final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Local field 1 is the primary button's loading flow; bit 0x2 drives the 0x3002
            // blocks.
            mDirtyFlags |= 0x2L;
        }
        return true;
    }

    public boolean onChangeVisibleFlag(final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Local field 5 is the first checkbox's checked flow; bit 0x20 drives the 0x3020
            // blocks.
            mDirtyFlags |= 0x20L;
        }
        return true;
    }

    public boolean onChangeSubtitleFlag(final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Local field 6 is the primary button's enabled flow; bit 0x40 drives the 0x3040
            // blocks.
            mDirtyFlags |= 0x40L;
        }
        return true;
    }

    public boolean onChangeCheckFlag(final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Local field 7 sets bit 0x80.
            mDirtyFlags |= 0x80L;
        }
        return true;
    }

    public boolean onChangeHintFlag(final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Local field 10 sets bit 0x400.
            mDirtyFlags |= 0x400L;
        }
        return true;
    }

    public boolean onChangeEnabledFlag(final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Local field 2 is the checkbox visibility flow; bit 0x4 drives the 0x3004 blocks.
            mDirtyFlags |= 0x4L;
        }
        return true;
    }

    public boolean onChangeTitleFlag(final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Local field 3 sets bit 0x8.
            mDirtyFlags |= 0x8L;
        }
        return true;
    }

    @Override
    public void submit() {
        // localize variables for thread safety
        final ClassroomJoinViewModel viewModel = mViewModel;

        // A click before any view model is set does nothing.
        if (viewModel != null) {
            viewModel.onPrimaryButtonClicked();
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the bits under one lock means any change arriving while views update
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        StateFlow<Boolean> viewModelPrimaryButtonLoading = null;
        StateFlow<Boolean> viewModelCheckboxesVisible = null;
        StateFlow<Boolean> viewModelSecondCheckboxChecked = null;
        StateFlow<Boolean> viewModelFirstCheckboxChecked = null;
        StateFlow<Boolean> viewModelPrimaryButtonEnabled = null;
        StateFlow<Boolean> viewModelSecondInputVisible = null;
        Boolean viewModelPrimaryButtonLoadingGetValue = null;
        boolean viewModelCheckboxesVisibleGetValue = false;
        Boolean viewModelSecondCheckboxCheckedGetValue = null;
        Boolean viewModelFirstCheckboxCheckedGetValue = null;
        Boolean viewModelPrimaryButtonEnabledGetValue = null;
        boolean viewModelSecondInputVisibleGetValue = false;
        SkipClickCallback viewModelOnSkipButtonClicked = null;
        ClassroomJoinViewModel viewModel = mViewModel;

        // 0x3876 is the union of the masks below; example: flags 0x40 alone pass here, then only
        // the 0x3040 block reads the enabled flow.
        if ((dirtyFlags & 0x3876L) != 0) {

            if ((dirtyFlags & 0x3000L) != 0) {
                // read viewModel::onSkipButtonClicked
                if (viewModel != null) {
                    // Created lazily and then reused; bind returns null for a null view model, so
                    // the skip button then gets no action.
                    if (mViewModelOnSkipButtonClickedKotlinJvmFunctionsFunction0 == null) {
                        mViewModelOnSkipButtonClickedKotlinJvmFunctionsFunction0 = new SkipClickCallback();
                    }
                    viewModelOnSkipButtonClicked = mViewModelOnSkipButtonClickedKotlinJvmFunctionsFunction0.bind(viewModel);
                }
            }
            if ((dirtyFlags & 0x3002L) != 0) {
                if (viewModel != null) {
                    // read viewModel.primaryButtonLoading
                    viewModelPrimaryButtonLoading = viewModel.getPrimaryButtonLoading();
                }
                // Registers the flow under local field 1, replacing any earlier registration, so
                // its emissions come back through onFieldChange with id 1; a null flow clears the
                // registration.
                androidx.databinding.ViewDataBindingKtx.updateStateFlowRegistration(this, 1, viewModelPrimaryButtonLoading);

                // read viewModel.primaryButtonLoading.getValue()
                if (viewModelPrimaryButtonLoading != null) {
                    viewModelPrimaryButtonLoadingGetValue = viewModelPrimaryButtonLoading.getValue();
                }
            }
            if ((dirtyFlags & 0x3004L) != 0) {
                if (viewModel != null) {
                    // read viewModel.checkboxesVisible
                    viewModelCheckboxesVisible = viewModel.getCheckboxesVisible();
                }
                androidx.databinding.ViewDataBindingKtx.updateStateFlowRegistration(this, 2, viewModelCheckboxesVisible);

                // read safeUnbox(viewModel.checkboxesVisible.getValue())
                viewModelCheckboxesVisibleGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelCheckboxesVisible != null ? viewModelCheckboxesVisible.getValue() : null);
            }
            if ((dirtyFlags & 0x3010L) != 0) {
                if (viewModel != null) {
                    // read viewModel.secondCheckboxChecked
                    viewModelSecondCheckboxChecked = viewModel.getSecondCheckboxChecked();
                }
                androidx.databinding.ViewDataBindingKtx.updateStateFlowRegistration(this, 4, viewModelSecondCheckboxChecked);

                // read viewModel.secondCheckboxChecked.getValue()
                if (viewModelSecondCheckboxChecked != null) {
                    viewModelSecondCheckboxCheckedGetValue = viewModelSecondCheckboxChecked.getValue();
                }
            }
            if ((dirtyFlags & 0x3020L) != 0) {
                if (viewModel != null) {
                    // read viewModel.firstCheckboxChecked
                    viewModelFirstCheckboxChecked = viewModel.getFirstCheckboxChecked();
                }
                androidx.databinding.ViewDataBindingKtx.updateStateFlowRegistration(this, 5, viewModelFirstCheckboxChecked);

                // read viewModel.firstCheckboxChecked.getValue()
                if (viewModelFirstCheckboxChecked != null) {
                    viewModelFirstCheckboxCheckedGetValue = viewModelFirstCheckboxChecked.getValue();
                }
            }
            if ((dirtyFlags & 0x3040L) != 0) {
                if (viewModel != null) {
                    // read viewModel.primaryButtonEnabled
                    viewModelPrimaryButtonEnabled = viewModel.getPrimaryButtonEnabled();
                }
                androidx.databinding.ViewDataBindingKtx.updateStateFlowRegistration(this, 6, viewModelPrimaryButtonEnabled);

                // read viewModel.primaryButtonEnabled.getValue()
                if (viewModelPrimaryButtonEnabled != null) {
                    viewModelPrimaryButtonEnabledGetValue = viewModelPrimaryButtonEnabled.getValue();
                }
            }
            if ((dirtyFlags & 0x3800L) != 0) {
                if (viewModel != null) {
                    // read viewModel.secondInputVisible
                    viewModelSecondInputVisible = viewModel.getSecondInputVisible();
                }
                // Registered under id 11, the one local id handled inline in onFieldChange rather
                // than by a helper.
                androidx.databinding.ViewDataBindingKtx.updateStateFlowRegistration(this, 11, viewModelSecondInputVisible);

                // read safeUnbox(viewModel.secondInputVisible.getValue())
                viewModelSecondInputVisibleGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSecondInputVisible != null ? viewModelSecondInputVisible.getValue() : null);
            }
        }

        // Runs only after invalidateAll, so these fixed strings, input types, max lengths (6 and
        // 50) and styles are written once per full invalidation, not on every flow change.
        if ((dirtyFlags & 0x2000L) != 0) {
            this.firstInput.setRequired(true);
            this.firstInput.setHint(getRoot().getResources().getString(2132017306));
            this.firstInput.setInputType(4096);
            this.firstInput.setMaxLength(6);
            this.firstInput.setErrorMessage(getRoot().getResources().getString(2132017308));
            this.primaryButton.setText(getRoot().getResources().getString(2132017303));
            // The primary button's action is the ActionListener built in the constructor, not a
            // view model reference, so it needs no rebinding when the view model changes.
            this.primaryButton.setClickAction(mCallback84);
            this.primaryButton.setStyle(ButtonStyle.PRIMARY);
            this.secondInput.setTitle(getRoot().getResources().getString(2132017309));
            this.secondInput.setRequired(true);
            this.secondInput.setHint(getRoot().getResources().getString(2132017310));
            this.secondInput.setInputType(8192);
            this.secondInput.setMaxLength(50);
            this.secondInput.setErrorMessage(getRoot().getResources().getString(2132017873));
            this.secondCheckbox.setTitle(getRoot().getResources().getString(2132017318));
            // The skip button is fixed as enabled and never loading; only its click action follows
            // the view model.
            this.skipButton.setEnabled(true);
            this.skipButton.setLoading(false);
            this.skipButton.setText(getRoot().getResources().getString(2132017311));
            this.skipButton.setStyle(ButtonStyle.SECONDARY);
            this.firstCheckbox.setTitle(getRoot().getResources().getString(2132017325));
        }
        if ((dirtyFlags & 0x3040L) != 0) {
            // Each write below uses the same mask as the read above, so a view is touched only
            // when its value was refreshed in this pass.
            this.primaryButton.setEnabled(viewModelPrimaryButtonEnabledGetValue);
        }
        if ((dirtyFlags & 0x3002L) != 0) {
            this.primaryButton.setLoading(viewModelPrimaryButtonLoadingGetValue);
        }
        if ((dirtyFlags & 0x3800L) != 0) {
            ViewBindingAdapters.setVisible(this.secondInput.getRoot(), viewModelSecondInputVisibleGetValue);
        }
        if ((dirtyFlags & 0x3010L) != 0) {
            this.secondCheckbox.setChecked(viewModelSecondCheckboxCheckedGetValue);
        }
        if ((dirtyFlags & 0x3004L) != 0) {
            // One visibility value drives both checkboxes and the description text together.
            ViewBindingAdapters.setVisible(this.secondCheckbox.getRoot(), viewModelCheckboxesVisibleGetValue);
            ViewBindingAdapters.setVisible(this.firstCheckbox.getRoot(), viewModelCheckboxesVisibleGetValue);
            ViewBindingAdapters.setVisible(this.descriptionText, viewModelCheckboxesVisibleGetValue);
        }
        if ((dirtyFlags & 0x3000L) != 0) {
            // Null when there is no view model, clearing the skip action.
            this.skipButton.setClickAction(viewModelOnSkipButtonClicked);
        }
        if ((dirtyFlags & 0x3020L) != 0) {
            this.firstCheckbox.setChecked(viewModelFirstCheckboxCheckedGetValue);
        }
        // Children run after their properties are set here, so they apply this pass's values at
        // once rather than on a later frame.
        executeBindingsOn(this.firstInput);
        executeBindingsOn(this.secondInput);
        executeBindingsOn(this.firstCheckbox);
        executeBindingsOn(this.secondCheckbox);
        executeBindingsOn(this.primaryButton);
        executeBindingsOn(this.skipButton);
    }

    @Override
    public void setLifecycleOwner(final androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passed on to every included binding so their own flow observations follow the same
        // lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        this.firstInput.setLifecycleOwner(lifecycleOwner);
        this.secondInput.setLifecycleOwner(lifecycleOwner);
        this.firstCheckbox.setLifecycleOwner(lifecycleOwner);
        this.secondCheckbox.setLifecycleOwner(lifecycleOwner);
        this.primaryButton.setLifecycleOwner(lifecycleOwner);
        this.skipButton.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Function0 wrapper that forwards the skip click to the bound view model's
     * onSkipButtonClicked.
     */
    public static class SkipClickCallback implements Function0 {

        @Nullable
        private ClassroomJoinViewModel value;
        public SkipClickCallback bind(@Nullable ClassroomJoinViewModel value) {
            this.value = value;
            // Returns this only for a non-null view model, so the action handed out is either null
            // or bound.
            return (value == null) ? null : this;
        }

        @Override
        public java.lang.Object invoke() {
            // Returns null to satisfy Function0, whose result is ignored here.
            value.onSkipButtonClicked();
            return null;
        }
    }
}
