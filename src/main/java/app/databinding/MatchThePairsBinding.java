/*
 * Binds a match-the-pairs exercise screen: the view model's exercise flow supplies the instruction
 * text and its evaluation flow supplies the result shown in the answers view. setExerciseViewModel
 * and invalidateAll mark bits in mDirtyFlags and request a rebind, flow emissions mark bits
 * through onFieldChange, and executeBindings then reads only the flows whose bits are set. The
 * question view model is only stored; executeBindings never reads it.
 */
package app.databinding;

import com.belriria.student.BR;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewDataBindingKtx;

import adapters.TextBindingAdapter;
import app.lesson.coroutines.LessonSharedViewModel;
import auth.state.ExerciseResult;
import binding.BindingAdapters;
import com.belriria.student.R;
import com.belriria.student.model.learning.exercise.MatchThePairsExercise;
import feature.exercise.common.ExerciseViewModel;
import kotlinx.coroutines.flow.StateFlow;
import ralrivan.MatchThePairsViewModel;

public final class MatchThePairsBinding extends MatchThePairsBindingBase  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ConstraintLayout mboundView0;

    static {
        sIncludes = null;
        // The matches list has no binding expression and is found by its id into slot 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.matches_list, 3);
    }

    /**
     * Bits: 0x1 exercise flow, 0x2 evaluation flow, 0x4 exercise view model, 0x10 full refresh; -1
     * keeps every bit set until the constructor's invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public MatchThePairsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    // The layout's views are looked up first, then handed to the base binding.
    private MatchThePairsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // Slot 2 is the answers view, slot 1 the instructions view and slot 3 the matches list.
        super(bindingComponent, root, (com.belriria.student.custom_view.tag_cloud.AnswersView) bindings[2], (android.widget.TextView) bindings[1], (androidx.recyclerview.widget.RecyclerView) bindings[3]);

        this.answersView.setTag(null);
        this.instructionsView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 16 is 0x10, which is in every mask of executeBindings, so all views refresh on the
            // next pass.
            mDirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the exercise flow and slot 1 the evaluation flow; only a whole-object change,
        // fieldId 0, marks a bit and returns true so a rebind follows.
        switch (localFieldId) {
            case 0: {
                StateFlow changedFlow = (StateFlow) object;
                return onChangeViewModelExercise(fieldId);
            }
            case 1: {
                StateFlow changedFlow = (StateFlow) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 0x2L;
                        return true;
                    }
                }
                break;
            }
        }
        return false;
    }

    public final boolean onChangeViewModelExercise(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
                mDirtyFlags |= 0x1L;
        }
        return true;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Accepts no variable id, so both view models must be set through their typed setters.
        return false;
    }

    @Override
    public final void setQuestionViewModel(@Nullable LessonSharedViewModel QuestionViewModel) {
        // Only stores the reference: no dirty bit is set and no rebind is requested.
        this.questionViewModel = QuestionViewModel;
    }
    @Override
    public final void setExerciseViewModel(@Nullable MatchThePairsViewModel ExerciseViewModel) {
        this.exerciseViewModel = ExerciseViewModel;
        synchronized (this) {
            // 0x4 is in both flow masks, so the next pass re-reads and re-registers both flows of
            // the new view model.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MatchThePairsExercise viewModelExerciseGetValueExercise = null;
        // The view model is used through the ExerciseViewModel type, on which getExercise and
        // getEvaluation are called.
        ExerciseViewModel viewModel = this.exerciseViewModel;
        ExerciseResult viewModelExerciseResultGetValue = null;
        java.lang.String viewModelExerciseGetValueExerciseInstructions = null;
        StateFlow viewModelExercise = null;
        StateFlow viewModelExerciseResult = null;

        // Example: the evaluation flow emits and onFieldChange sets 0x2; 0x2 & 0x15 is zero, so
        // only the 0x16 block runs and only the answers view is updated.
        if ((dirtyFlags & 0x17L) != 0) {
                if ((dirtyFlags & 0x15L) != 0) {
                    viewModelExercise = viewModel != null ? viewModel.getExercise() : null;

                    // A null flow, as when the view model is null, drops any earlier registration
                    // for slot 0.
                    ViewDataBindingKtx.updateStateFlowRegistration(this, 0, viewModelExercise);

                    if (viewModelExercise != null) {
                        // The cast throws ClassCastException if the flow holds another exercise
                        // type; a null flow or value leaves the instructions null.
                        viewModelExerciseGetValueExercise = (MatchThePairsExercise) viewModelExercise.getValue();
                    }

                    if (viewModelExerciseGetValueExercise != null) {
                        viewModelExerciseGetValueExerciseInstructions = viewModelExerciseGetValueExercise.getInstructions();
                    }
                }
                if ((dirtyFlags & 0x16L) != 0) {
                        viewModelExerciseResult = viewModel != null ? viewModel.getEvaluation() : null;

                        ViewDataBindingKtx.updateStateFlowRegistration(this, 1, viewModelExerciseResult);

                        if (viewModelExerciseResult != null) {
                            viewModelExerciseResultGetValue = (ExerciseResult) viewModelExerciseResult.getValue();
                        }
                }
        }
        if ((dirtyFlags & 0x16L) != 0) {
                BindingAdapters.bindExerciseResult(this.answersView, viewModelExerciseResultGetValue);
        }
        if ((dirtyFlags & 0x15L) != 0) {
                TextBindingAdapter.setText(this.instructionsView, viewModelExerciseGetValueExerciseInstructions);
        }
    }
}
