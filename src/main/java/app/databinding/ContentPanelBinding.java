/*
 * Binds a ContentPanelViewModel to a content panel layout, writing its title and description into
 * text views held by the parent binding. The constructor maps the inflated views into a ten-slot
 * array, then calls invalidateAll, so the first executeBindings pass writes both texts.
 * setVariable and invalidateAll each set a bit in mDirtyFlags and request a rebind.
 * executeBindings takes and clears those bits under the object lock, reads the model once and
 * passes its values to the binding adapters.
 */
package app.databinding;

import com.belriria.student.BR;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import adapters.BindingAdapters;
import adapters.TextBindingAdapter;
import ui.ContentPanelViewModel;

public final class ContentPanelBinding extends ProgressItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * Maps layout view ids to their slots in the array built by mapBindings; these slot numbers
     * and the array indices cast in the private constructor must agree.
     */
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    private final ConstraintLayout mboundView0;

    /**
     * Bit 1 means a model was set through setVariable, bit 2 means a full invalidation, and zero
     * means nothing is pending.
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.belriria.student.R.id.bodyLayout, 3);
        sViewsWithIds.put(com.belriria.student.R.id.footerLayout, 4);
        sViewsWithIds.put(com.belriria.student.R.id.footerSpace, 5);
        sViewsWithIds.put(com.belriria.student.R.id.headerLayout, 6);
        sViewsWithIds.put(com.belriria.student.R.id.headerSpace, 7);
        sViewsWithIds.put(com.belriria.student.R.id.startsLeftLayout, 8);
        sViewsWithIds.put(com.belriria.student.R.id.startsSpace, 9);
    }

    public ContentPanelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, (Object[]) ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private ContentPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (FrameLayout) bindings[5], (TextView) bindings[2], (TextView) bindings[1], (FrameLayout) bindings[7], (FrameLayout) bindings[9]);
        this.mDirtyFlags = -1L;
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // mapBindings finds these views through their tags, and the tags are cleared once the
        // views are held in fields.
        this.mboundView0.setTag(null);
        this.descriptionText.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        // Replaces the -1 start value with the invalidation bit 2 and schedules the first binding
        // pass.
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
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {

        // Only the model variable is accepted; any other variable id is reported as not handled.
        if (BR.item != variableId) {
            return false;
        }
        this.model = (ContentPanelViewModel) variable;
        synchronized (this) {
            // OR-ing keeps bits that are already pending, so a model set before the next pass does
            // not cancel an earlier invalidateAll.
            this.mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.item);
        requestRebind();
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // This binding registers no observable fields, so every change callback is reported as
        // unhandled.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a change during this pass sets
            // fresh bits and leads to another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ContentPanelViewModel viewModel = this.model;
        String title = null;
        String description = null;
        // Mask 3 covers both bits, so either a new model (1) or invalidateAll (2) re-reads the
        // texts. With a null model, title and description stay null and the adapters receive null.
        if ((dirtyFlags & 3) != 0) {
            if (viewModel != null) {

                title = viewModel.getTitle();
                description = viewModel.getDescription();
            }
        }
        if ((dirtyFlags & 3) != 0) {

            BindingAdapters.bindText(this.descriptionText, description);
        }
        if ((dirtyFlags & 3) != 0) {

            // The same description string also becomes the accessibility content description of
            // the description view.
            BindingAdapters.bindContentDescription(this.descriptionText, description);
        }
        if ((dirtyFlags & 3) != 0) {

            TextBindingAdapter.setText(this.titleText, title);
        }
    }
}
