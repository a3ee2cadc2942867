/*
 * Binds the expression practice screen to a PracticeExpressionsView view model. The screen has an
 * included vocabulary header, three included expression counters, and an image button that
 * dismisses an overlay. executeBindings reads the view model's statistics StateFlow, registers
 * this binding to observe it, and writes three counts as strings into the counters. On a new view
 * model it also gives each counter a click action that calls a different view model method, and
 * passes the view model to the header. A full invalidate additionally sets each counter's fixed
 * category and attaches the button listener.
 */
package app.databinding;

import com.belriria.student.BR;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewDataBindingKtx;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ClickListener;
import stats.ExpressionStatistics;
import kotlinx.coroutines.flow.StateFlow;
import practice.expressions.ExpressionFilter;
import practice.expressions.PracticeExpressionsView;

import kotlin.jvm.functions.Function0;

public final class PracticeExpressionsBinding extends ExpressionsBindingBase implements ClickListener.ClickHandler {

    /**
     * Eleven slots. Slot 0 is the scroll view root, and the layout in slot 1 includes the header
     * in slot 3 and three copies of the same counter layout in slots 4 to 6. The three counters
     * therefore differ only in the category and data bound to them here.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(11);
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes.setIncludes(1, new String[]{"practice_vocabulary_strength_header", "practice_expression_counter", "practice_expression_counter", "practice_expression_counter"}, new int[]{3, 4, 5, 6}, new int[]{2131558726, 2131558725, 2131558725, 2131558725});
        sViewsWithIds = new SparseIntArray();
        // The ID table fills slots 7 to 10; slot 2, absent from it, is the image button.
        sViewsWithIds.put(2131363211, 7);
        sViewsWithIds.put(2131363212, 8);
        sViewsWithIds.put(2131362101, 9);
        sViewsWithIds.put(2131362102, 10);
    }

    /**
     * One cached wrapper per counter, created on the first bind with a view model and pointed at
     * the current one on each later bind.
     */
    private OnActiveExpressionsClickedFunction mViewModelOnActiveExpressionsButtonClickedKotlinJvmFunctionsFunction0;
    private OnFavouriteExpressionsClickedFunction mViewModelOnFavouriteExpressionsButtonClickedKotlinJvmFunctionsFunction0;
    private OnPassiveExpressionsClickedFunction mViewModelOnPassiveExpressionsButtonClickedKotlinJvmFunctionsFunction0;
    /**
     * Bits: 1, 2 and 4 come from local fields 0, 1 and 2, 8 from the statistics flow, 16 from
     * local field 4, 32 from a new view model, and 64 from a full invalidate. The masks tested are
     * 104 (64+32+8), 96 and 64, so bits 1, 2, 4 and 16 only start a pass that flushes the included
     * bindings.
     */
    private long mDirtyFlags = -1L;
    /**
     * Built once with this binding as handler and 1 as its id, and attached to the button on each
     * full invalidate.
     */
    private final View.OnClickListener mCallback29;
    @NonNull
    private final ConstraintLayout mboundView1;

    public PracticeExpressionsBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    // Receives the views mapped from the layout once.
    private PracticeExpressionsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (RecyclerView) bindings[10], (ExpressionCounterBinding) bindings[4], (ExpressionCounterBinding) bindings[6], (ExpressionCounterBinding) bindings[5], (ImageButton) bindings[2], (NestedScrollView) bindings[0], (AnimatedTickerBinding) bindings[3]);
        TextView textView = (TextView) bindings[9];
        TextView textView2 = (TextView) bindings[7];
        TextView textView3 = (TextView) bindings[8];
        setContainedBinding(this.activeCounter);
        setContainedBinding(this.favouriteCounter);
        setContainedBinding(this.passiveCounter);
        this.button.setTag((Object) null);
        this.mboundView1 = (ConstraintLayout) bindings[1];
        this.mboundView1.setTag((Object) null);
        this.scrollView.setTag((Object) null);
        setContainedBinding(this.vocabularyCount);
        setRootTag(root);
        this.mCallback29 = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 64 alone satisfies every mask in executeBindings, so counts, click actions, the
            // header's view model and categories are all reapplied, and the four included bindings
            // are invalidated too.
            this.mDirtyFlags = 64;
        }
        this.vocabularyCount.invalidateAll();
        this.activeCounter.invalidateAll();
        this.passiveCounter.invalidateAll();
        this.favouriteCounter.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.vocabularyCount.hasPendingBindings()) {
            return true;
        }
        if (this.activeCounter.hasPendingBindings()) {
            return true;
        }
        if (this.passiveCounter.hasPendingBindings()) {
            return true;
        }
        if (this.favouriteCounter.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    public final void setViewModel(PracticeExpressionsView viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 32;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Case 3 matches the ID used to register the statistics flow in executeBindings. Any field
        // ID other than 0 is ignored in every case.
        switch (localFieldId) {
            case 0:
                return onChangeVocabularyCount(fieldId);
            case 1:
                return onChangeFavouriteCounter(fieldId);
            case 2:
                return onChangeActiveCounter(fieldId);
            case 3:
                return onChangeViewModelStatistics(fieldId);
            case 4:
                // Local field 4 has no helper method, so its bit 16 is set inline.
                if (fieldId == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 16;
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    public final boolean onChangeViewModelStatistics(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        return true;
    }

    public final boolean onChangeVocabularyCount(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    public final boolean onChangeActiveCounter(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        return true;
    }

    public final boolean onChangeFavouriteCounter(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    @Override
    public final void onClick(int flag) {
        // The id is ignored; mCallback29 is the only listener created with this handler, and with
        // no view model the click does nothing.
        PracticeExpressionsView viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.dismissOverlay();
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // The mask is taken and cleared under the lock so bits set during this pass are kept
            // for the next one.
            this.mDirtyFlags = 0;
        }
        PracticeExpressionsView viewModel = this.viewModel;
        ExpressionStatistics counts = null;
        String activeCounterValue = null;
        OnActiveExpressionsClickedFunction onActiveClicked;
        OnFavouriteExpressionsClickedFunction onFavouriteClicked;
        String passiveCounterValue;
        OnPassiveExpressionsClickedFunction onPassiveClicked;
        String favouriteCounterValue;
        // 104 covers a new view model, a full invalidate or a statistics emission. A statistics
        // emission alone (bit 8) skips the inner 96 block and leaves the click locals null, but
        // those are only applied under mask 96, so the counters keep their existing actions.
        if ((dirtyFlags & 104) != 0) {
            if ((dirtyFlags & 96) != 0 && viewModel != null) {
                OnPassiveExpressionsClickedFunction passiveFunction = this.mViewModelOnPassiveExpressionsButtonClickedKotlinJvmFunctionsFunction0;
                if (passiveFunction == null) {
                    passiveFunction = new OnPassiveExpressionsClickedFunction();
                    this.mViewModelOnPassiveExpressionsButtonClickedKotlinJvmFunctionsFunction0 = passiveFunction;
                }
                onPassiveClicked = passiveFunction.setValue(viewModel);
                OnActiveExpressionsClickedFunction activeFunction = this.mViewModelOnActiveExpressionsButtonClickedKotlinJvmFunctionsFunction0;
                if (activeFunction == null) {
                    activeFunction = new OnActiveExpressionsClickedFunction();
                    this.mViewModelOnActiveExpressionsButtonClickedKotlinJvmFunctionsFunction0 = activeFunction;
                }
                onActiveClicked = activeFunction.setValue(viewModel);
                OnFavouriteExpressionsClickedFunction favouriteFunction = this.mViewModelOnFavouriteExpressionsButtonClickedKotlinJvmFunctionsFunction0;
                if (favouriteFunction == null) {
                    favouriteFunction = new OnFavouriteExpressionsClickedFunction();
                    this.mViewModelOnFavouriteExpressionsButtonClickedKotlinJvmFunctionsFunction0 = favouriteFunction;
                }
                onFavouriteClicked = favouriteFunction.setValue(viewModel);
            } else {
                onPassiveClicked = null;
                onActiveClicked = null;
                onFavouriteClicked = null;
            }
            StateFlow<ExpressionStatistics> counterStateFlowValue;
            if (viewModel != null) {
                counterStateFlowValue = viewModel.getExpressionStatistics();
            } else {
                counterStateFlowValue = null;
            }
            // Registered at ID 3 so the next emission reaches onFieldChange case 3 and sets bit 8.
            // A null view model passes a null flow, which removes the registration.
            ViewDataBindingKtx.updateStateFlowRegistration(this, 3, counterStateFlowValue);
            if (counterStateFlowValue != null) {
                counts = counterStateFlowValue.getValue();
            }
            int passiveCount;
            int activeCount;
            int favouriteCount;
            // Missing statistics show as zeros rather than blanks. For example, reviewed 12,
            // AI-corrected 3 and positive feedback 0 give passive "12", active "3" and favourite
            // "0".
            if (counts != null) {
                passiveCount = counts.getReviewedExpressions();
                activeCount = counts.getAiCorrectedExpressions();
                favouriteCount = counts.getPositiveFeedbacksExpressions();
            } else {
                passiveCount = 0;
                favouriteCount = 0;
                activeCount = 0;
            }
            passiveCounterValue = String.valueOf(passiveCount);
            activeCounterValue = String.valueOf(activeCount);
            favouriteCounterValue = String.valueOf(favouriteCount);
        } else {
            favouriteCounterValue = null;
            onActiveClicked = null;
            onFavouriteClicked = null;
            passiveCounterValue = null;
            onPassiveClicked = null;
        }
        if ((dirtyFlags & 104) != 0) {
            // activeCounterValue is declared null up front while the other two are assigned in
            // both branches. All three are used only under this mask, where the branch above has
            // set them.
            this.activeCounter.setCount(activeCounterValue);
            this.favouriteCounter.setCount(favouriteCounterValue);
            this.passiveCounter.setCount(passiveCounterValue);
        }
        if ((96 & dirtyFlags) != 0) {
            this.activeCounter.setOnClick(onActiveClicked);
            this.favouriteCounter.setOnClick(onFavouriteClicked);
            this.passiveCounter.setOnClick(onPassiveClicked);
            // The header receives the view model only when it changes or on a full invalidate, not
            // on statistics emissions.
            this.vocabularyCount.setViewModel(viewModel);
        }
        if ((dirtyFlags & 64) != 0) {
            // Categories and the button listener are applied only on a full invalidate and are not
            // reapplied on other passes.
            this.activeCounter.setCategory(ExpressionFilter.ACTIVE);
            this.favouriteCounter.setCategory(ExpressionFilter.FAVOURITE);
            this.passiveCounter.setCategory(ExpressionFilter.PASSIVE);
            this.button.setOnClickListener(this.mCallback29);
        }
        // Flushes the four included bindings that the setters above may have marked dirty. This
        // runs on every pass, including ones started only by bits 1, 2, 4 or 16.
        executeBindingsOn(this.vocabularyCount);
        executeBindingsOn(this.activeCounter);
        executeBindingsOn(this.passiveCounter);
        executeBindingsOn(this.favouriteCounter);
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded to all four included bindings so they observe with the same lifecycle owner as
        // this one.
        this.vocabularyCount.setLifecycleOwner(lifecycleOwner);
        this.activeCounter.setLifecycleOwner(lifecycleOwner);
        this.passiveCounter.setLifecycleOwner(lifecycleOwner);
        this.favouriteCounter.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Active counter's action: calls refreshData on the view model stored by the last setValue,
     * and returns null as the Function0 result.
     */
    public static final class OnActiveExpressionsClickedFunction implements Function0 {
        private PracticeExpressionsView value;

        @Override
        public final Object invoke() {
            this.value.refreshData();
            return null;
        }

        /**
         * Returns null for a null view model, so the counter is handed a null action instead of a
         * wrapper with no target.
         */
        public final OnActiveExpressionsClickedFunction setValue(PracticeExpressionsView value) {
            this.value = value;
            if (value == null) {
                return null;
            }
            return this;
        }
    }

    /**
     * Passive counter's action: calls navigateBack on the view model stored by the last setValue.
     */
    public static final class OnPassiveExpressionsClickedFunction implements Function0 {
        private PracticeExpressionsView value;

        @Override
        public final Object invoke() {
            this.value.navigateBack();
            return null;
        }

        public final OnPassiveExpressionsClickedFunction setValue(PracticeExpressionsView value) {
            this.value = value;
            if (value == null) {
                return null;
            }
            return this;
        }
    }

    /**
     * Favourite counter's action: calls showTooltip on the view model stored by the last setValue.
     */
    public static final class OnFavouriteExpressionsClickedFunction implements Function0 {
        private PracticeExpressionsView value;

        @Override
        public final Object invoke() {
            this.value.showTooltip();
            return null;
        }

        /**
         * Like the other wrappers, a null argument is stored and null is returned, so the caller
         * receives no action.
         */
        public final OnFavouriteExpressionsClickedFunction setValue(PracticeExpressionsView value) {
            this.value = value;
            if (value == null) {
                return null;
            }
            return this;
        }
    }
}
