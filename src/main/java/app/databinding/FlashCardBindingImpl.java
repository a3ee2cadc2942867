/*
 * Binds a FlashCardsPagerView to a flash card layout, showing or hiding the front text according
 * to the view model's last-page state flow. setFlashCardViewModel, invalidateAll and emissions of
 * that flow each set a dirty bit and lead to executeBindings. executeBindings re-registers the
 * flow, reads its current value and applies it through BindingAdapters.bindVisibility.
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
import androidx.viewpager2.widget.ViewPager2;

import com.belriria.student.custom_view.button.CustomButton;
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardsPagerView;

import adapters.BindingAdapters;
import kotlinx.coroutines.flow.StateFlow;

public final class FlashCardBindingImpl extends FlashCardBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;

    @NonNull
    private final ConstraintLayout mboundView0;

    /**
     * Bit 1 means the last-page flow emitted, bit 2 means a new view model, and bit 4 means a full
     * invalidation.
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.belriria.student.R.id.frontText, 2);
        sViewsWithIds.put(com.belriria.student.R.id.menuLayout, 3);
        sViewsWithIds.put(com.belriria.student.R.id.next_icon, 4);
    }

    public FlashCardBindingImpl(@Nullable DataBindingComponent bindingComponent,
                                @NonNull View root) {
        this(bindingComponent, root, (Object[]) ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private FlashCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (TextView) bindings[1], (CustomButton) bindings[4], (ViewPager2) bindings[2]);
        this.mDirtyFlags = -1L;
        this.frontText.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Overwrites the -1 start value with invalidation bit 4 and schedules the first pass.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Local field 0 is the slot that executeBindings registers the last-page flow
                // under, so that flow's emissions arrive here.
                return onChangeFlashCardViewModelIsLastCard((StateFlow<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeFlashCardViewModelIsLastCard(StateFlow<Boolean> flashCardViewModelIsLastCard, int fieldId) {
        // Only field id 0 marks the binding dirty; any other id is reported as unhandled and
        // triggers no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setFlashCardViewModel(@Nullable FlashCardsPagerView FlashCardViewModel) {

        this.flashCardViewModel = FlashCardViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(BR.viewModel);
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, so the view model can only be supplied through
        // setFlashCardViewModel.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        FlashCardsPagerView FlashCardViewModel = this.flashCardViewModel;
        Boolean flashCardViewModelIsLastCardGetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxFlashCardViewModelIsLastCardGetValue = false;
        StateFlow<Boolean> flashCardViewModelIsLastCard = null;
        // Mask 7 matches any of the three bits, so every kind of change re-reads the flow. For
        // example, after setFlashCardViewModel dirtyFlags is 2, and 2 & 7 is nonzero.
        if ((dirtyFlags & 7) != 0) {
            if (FlashCardViewModel != null) {

                flashCardViewModelIsLastCard = FlashCardViewModel.isLastPage();
            }
            // Registering under slot 0 replaces any flow observed for an earlier view model; with
            // a null view model a null flow is registered and the value stays null.
            ViewDataBindingKtx.updateStateFlowRegistration(this, 0, flashCardViewModelIsLastCard);

            if (flashCardViewModelIsLastCard != null) {
                flashCardViewModelIsLastCardGetValue = flashCardViewModelIsLastCard.getValue();
            }


            // safeUnbox turns a null Boolean into false, so with no view model or no value the
            // visibility adapter receives false.
            androidxDatabindingViewDataBindingSafeUnboxFlashCardViewModelIsLastCardGetValue = ViewDataBinding.safeUnbox(flashCardViewModelIsLastCardGetValue);
        }
        if ((dirtyFlags & 7) != 0) {

            BindingAdapters.bindVisibility(this.frontText, androidxDatabindingViewDataBindingSafeUnboxFlashCardViewModelIsLastCardGetValue);
        }
    }

}
