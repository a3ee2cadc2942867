package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.f_2;
import androidx.databinding.p_2;
import androidx.databinding.s_2;
import androidx.lifecycle.x_2;

import adapters.TextBindingAdapter;
import auth.state.ButtonStyle;
import binding.BindingAdapters;
import com.belriria.student.R;
import feature.dktoffboarding.DialogViewModel;
import flow.ValueFlow;
import kotlin.jvm.functions.Function0;

/**
 * Binds the dialog's title, description and two loading buttons to a DialogViewModel. Each source
 * has its own dirty bit: 0x1 primary button, 0x2 secondary loading, 0x4 secondary title, 0x8
 * title, 0x10 description, 0x20 primary title, 0x40 secondary button, 0x80 view model, 0x100 full
 * rebind.
 */
public final class DialogButtonsBinding extends DialogButtonsBindingBase  {

    @Nullable
    private static final p_2.h_2 sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ConstraintLayout mboundView0;
    private PrimaryButtonAction mViewModelOnPrimaryButtonClickedKotlinJvmFunctionsFunction0;
    private SecondaryButtonAction mViewModelOnSecondaryButtonClickedKotlinJvmFunctionsFunction0;

    static {
        // The 7 here and the 7 in the constructor must both equal the number of slots, 0 to 6,
        // read from the bindings array.
        sIncludes = new p_2.h_2(7);
        // Slot 3 is the container that holds both included buttons, in slots 4 and 5. The
        // constructor casts those slots to LoadingButtonBinding, so reordering either side breaks
        // the casts.
        sIncludes.a(3, new String[]{"loading_button", "loading_button"},
                new int[]{4, 5}, new int[]{R.layout.loading_button, R.layout.loading_button});
        sViewsWithIds = new SparseIntArray();
        // The bottom line has no binding expression but still takes slot 6, which the constructor
        // passes to the base class.
        sViewsWithIds.put(R.id.bottom_line, 6);
    }

    /**
     * Starts with every bit set. The constructor then narrows it to 0x100 through q().
     */
    private long mDirtyFlags = -1L;

    public DialogButtonsBinding(@Nullable f_2 bindingComponent, @NonNull View root) {
        this(bindingComponent, root, p_2.s(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    // The layout's views are looked up first, then handed to the base binding.
    private DialogButtonsBinding(@Nullable f_2 bindingComponent, @NonNull View root, Object[] bindings) {
        // Slot 0 is the root layout, slots 1 to 3 are the tagged views, 4 and 5 the included
        // buttons, and 6 the bottom line. The order must match the base constructor's parameters.
        super(bindingComponent, root, (androidx.constraintlayout.widget.ConstraintLayout) bindings[3], (android.widget.TextView) bindings[2], (android.view.View) bindings[6], (LoadingButtonBinding) bindings[4], (LoadingButtonBinding) bindings[5], (android.widget.TextView) bindings[1]);

        this.container.setTag(null);
        this.descriptionView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        y(this.primaryButton);
        y(this.secondaryButton);
        this.titleView.setTag(null);
        A(root);
        // Calling q() last marks a full rebind, so the first pass sets every view, including the
        // fixed button styles.
        q();
    }

    @Override
    public final boolean o() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (primaryButton.o()) {
            return true;
        }
        if (secondaryButton.o()) {
            return true;
        }
        return false;
    }

    @Override
    public final void q() {
        synchronized (this) {
            mDirtyFlags = 256;
        }
        primaryButton.q();
        secondaryButton.q();
        v();
    }

    @Override
    public final boolean t(Object object, int localFieldId, int fieldId) {
        switch (localFieldId) {
            case 0: {
                LoadingButtonBinding changedBinding = (LoadingButtonBinding) object;
                return onChangePrimaryButton(fieldId);
            }
            case 1: {
                ValueFlow changedFlow = (ValueFlow) object;
                return onChangeViewModelSecondaryLoading(fieldId);
            }
            case 2: {
                ValueFlow changedFlow = (ValueFlow) object;
                return onChangeViewModelSecondaryTitle(fieldId);
            }
            case 3: {
                ValueFlow changedFlow = (ValueFlow) object;
                return onChangeViewModelTitle(fieldId);
            }
            case 4: {
                ValueFlow changedFlow = (ValueFlow) object;
                return onChangeViewModelDescription(fieldId);
            }
            case 5: {
                ValueFlow changedFlow = (ValueFlow) object;
                return onChangeViewModelPrimaryTitle(fieldId);
            }
            case 6: {
                LoadingButtonBinding changedBinding = (LoadingButtonBinding) object;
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
     * Each onChange method sets exactly one bit and returns true only for fieldId 0.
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
    public final boolean B(Object variable) {
        return false;
    }

    @Override
    public final void setViewModel(@Nullable DialogViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(66);
        super.v();
    }

    @Override
    public final void z(@Nullable x_2 lifecycleOwner) {
        super.z(lifecycleOwner);
        primaryButton.z(lifecycleOwner);
        secondaryButton.z(lifecycleOwner);
    }

    @Override
    public final void i() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewModelSecondaryLoadingGetValue = null;
        PrimaryButtonAction viewModelOnPrimaryButtonClickedKotlinJvmFunctionsFunction0 = null;
        DialogViewModel viewModel = this.viewModel;
        SecondaryButtonAction viewModelOnSecondaryButtonClickedKotlinJvmFunctionsFunction0 = null;
        java.lang.String viewModelSecondaryTitleGetValue = null;
        java.lang.String viewModelTitleGetValue = null;
        java.lang.String viewModelPrimaryTitleGetValue = null;
        java.lang.String viewModelDescriptionGetValue = null;

        // 0x1be is the union of every bit that needs the view model. Example: only the title
        // changed, so the flags are 0x8. 0x8 & 0x1be and 0x8 & 0x188 are nonzero, every other mask
        // gives 0, and only the title is re-read.
        if ((dirtyFlags & 0x1beL) != 0) {
            if ((dirtyFlags & 0x182L) != 0) {
                    ValueFlow<Boolean> viewModelSecondaryLoading = null;
                    if (viewModel != null) {
                        viewModelSecondaryLoading = viewModel.isSecondaryLoading();
                    }
                    // Slot 1 is the number that t() maps to bit 0x2. This runs even when the flow
                    // is null.
                    s_2.a(this, 1, viewModelSecondaryLoading);

                    if (viewModelSecondaryLoading != null) {
                        viewModelSecondaryLoadingGetValue = viewModelSecondaryLoading.getValue();
                    }
            }
            if ((dirtyFlags & 0x184L) != 0) {
                    ValueFlow<String> viewModelSecondaryTitle = null;
                    if (viewModel != null) {
                        viewModelSecondaryTitle = viewModel.getSecondaryTitle();
                    }
                    s_2.a(this, 2, viewModelSecondaryTitle);

                    if (viewModelSecondaryTitle != null) {
                        viewModelSecondaryTitleGetValue = viewModelSecondaryTitle.getValue();
                    }
            }
            if ((dirtyFlags & 0x188L) != 0) {
                    ValueFlow<String> viewModelTitle = null;
                    if (viewModel != null) {
                        viewModelTitle = viewModel.getTitle();
                    }
                    s_2.a(this, 3, viewModelTitle);

                    if (viewModelTitle != null) {
                        viewModelTitleGetValue = viewModelTitle.getValue();
                    }
            }
            if ((dirtyFlags & 0x190L) != 0) {
                    ValueFlow<String> viewModelDescription = null;
                    if (viewModel != null) {
                        viewModelDescription = viewModel.getDescription();
                    }
                    s_2.a(this, 4, viewModelDescription);

                    if (viewModelDescription != null) {
                        viewModelDescriptionGetValue = viewModelDescription.getValue();
                    }
            }
            if ((dirtyFlags & 0x1a0L) != 0) {
                    ValueFlow<String> viewModelPrimaryTitle = null;
                    if (viewModel != null) {
                        viewModelPrimaryTitle = viewModel.getPrimaryTitle();
                    }
                    s_2.a(this, 5, viewModelPrimaryTitle);

                    if (viewModelPrimaryTitle != null) {
                        viewModelPrimaryTitleGetValue = viewModelPrimaryTitle.getValue();
                    }
            }
            // Without a view model the action locals stay null, so both buttons get null click
            // handlers in the 0x180 step below.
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
        // These fixed values are set only on a full rebind. This binding never puts the primary
        // button into a loading state.
        if ((dirtyFlags & 0x100L) != 0) {
                this.primaryButton.setIsEnabled(true);
            this.primaryButton.setIsLoading(false);
            this.primaryButton.setStyle(ButtonStyle.PRIMARY);
            this.secondaryButton.setIsEnabled(true);
            this.secondaryButton.setStyle(ButtonStyle.SECONDARY);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
                this.primaryButton.setText(viewModelPrimaryTitleGetValue);
        }
        if ((dirtyFlags & 0x180L) != 0) {
                this.primaryButton.setOnClick(viewModelOnPrimaryButtonClickedKotlinJvmFunctionsFunction0);
            this.secondaryButton.setOnClick(viewModelOnSecondaryButtonClickedKotlinJvmFunctionsFunction0);
        }
        if ((dirtyFlags & 0x182L) != 0) {
                this.secondaryButton.setIsLoading(viewModelSecondaryLoadingGetValue);
        }
        if ((dirtyFlags & 0x184L) != 0) {
                this.secondaryButton.setText(viewModelSecondaryTitleGetValue);
        }
        if ((dirtyFlags & 0x188L) != 0) {
                TextBindingAdapter.setText(this.titleView, viewModelTitleGetValue);
        }
        // The included buttons are handled last, after every value above has been passed to them.
        primaryButton.j();
        secondaryButton.j();
    }

    /**
     * Reused click handler for the primary button. It calls whichever view model was bound last.
     */
    public static final class PrimaryButtonAction implements Function0 {
        private DialogViewModel value;

        /**
         * Returns null for a null view model, so the caller gets no handler. The stored field is
         * still overwritten.
         */
        public final PrimaryButtonAction bind(DialogViewModel value) {
            this.value = value;
            if (value == null) {
                return null;
            }
            return this;
        }

        @Override
        public final Object invoke() {
            // Requires that bind last received a non-null view model. The click has no result, so
            // this always returns null.
            value.onPrimaryButtonClicked();
            return null;
        }
    }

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
