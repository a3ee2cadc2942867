/*
 * Binds a classroom detail screen with an included timer view to a ClassroomView view model.
 * executeBindings reads four StateFlows from the view model (errors, results, the classroom class
 * and time updates), registers this binding as their observer, and pushes their current values
 * into the timer binding and the class name text view. Each flow emission arrives through
 * onFieldChange under its registration ID and sets one dirty bit. The next pass then updates only
 * the views whose mask contains that bit. A full invalidate also sets the timer inactive and wires
 * its click handler to the view model.
 */
package app.databinding;

import com.belriria.student.BR;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewDataBindingKtx;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.belriria.student.model.classroom.ClassroomClass;

import app.callbacks2.ClassroomView;
import app.stream.LearningTime;
import app.stream.LearningTimerState;
import app.stream.LearningTimerStatus;
import androidx.databinding.adapters.TextViewBindingAdapter;
import kotlinx.coroutines.flow.StateFlow;

import kotlin.jvm.functions.Function0;

public final class ClassroomDetailBinding extends ClassroomDetailBindingBase {

    /**
     * Seven slots. The root is slot 0, the included timer_view layout is slot 2, and slot 1, which
     * is not in the ID table, holds the class name text view.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(7);
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes.setIncludes(0, new String[]{"timer_view"}, new int[]{2}, new int[]{2131558738});
        sViewsWithIds = new SparseIntArray();
        // The ID table fills slots 3 to 6, matching the casts in the private constructor.
        sViewsWithIds.put(2131362378, 3);
        sViewsWithIds.put(2131362005, 4);
        sViewsWithIds.put(2131363139, 5);
        sViewsWithIds.put(2131363059, 6);
    }

    /**
     * Cached timer click wrapper, created on the first bind with a view model and pointed at the
     * current one on each later bind.
     */
    private OnTimerClickedFunction mViewModelOnTimerClickedKotlinJvmFunctionsFunction0;
    /**
     * Bits: 1 errors flow, 2 from local field 1, 4 results flow, 8 classroom class flow, 16 time
     * updates flow, 32 new view model, 64 full invalidate. Each view's mask is its own bit plus 32
     * and 64; for example, 97 = 64 + 32 + 1 for the timer status.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout mboundView0;

    public ClassroomDetailBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    // Receives the views mapped from the layout once.
    private ClassroomDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (ViewPager2) bindings[3], (TabLayout) bindings[6], (TimerViewBinding) bindings[2], (TextView) bindings[1], (MaterialToolbar) bindings[5]);
        AppBarLayout appBarLayout = (AppBarLayout) bindings[4];
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag((Object) null);
        setContainedBinding(this.timerView);
        this.classroomName.setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Only bit 64 is set, yet every mask below includes 64, so all views are refreshed,
            // all four flows are re-registered and the inactive state is reapplied.
            this.mDirtyFlags = 64;
        }
        this.timerView.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.timerView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    public final void setViewModel(ClassroomView viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 32;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local IDs 0, 2, 3 and 4 match the IDs passed to updateStateFlowRegistration in
        // executeBindings, so an emission lands on the case that sets that flow's bit. Any field
        // ID other than 0 is ignored.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelErrors(fieldId);
            case 1:
                return onChangeTimerView(fieldId);
            case 2:
                return onChangeViewModelResults(fieldId);
            case 3:
                return onChangeViewModelClassroomClass(fieldId);
            case 4:
                // The time updates flow has no helper method, so its bit 16 is set inline.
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

    /**
     * Bit 2 lies outside the 125 mask, so it sets no view. It only makes hasPendingBindings report
     * work, which leads to a pass that flushes the timer binding.
     */
    public final boolean onChangeTimerView(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    public final boolean onChangeViewModelErrors(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    public final boolean onChangeViewModelResults(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        return true;
    }

    public final boolean onChangeViewModelClassroomClass(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking the mask under the same lock as the setters means bits set mid-pass survive
            // for the next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ClassroomView viewModel = this.viewModel;
        LearningTime timerTimeValue2 = null;
        LearningTimerStatus timerErrorsObjectTimerErrorsInvalue;
        LearningTimerState timerResultsObjectTimerResultsInvalue;
        OnTimerClickedFunction onTimerClicked;
        String classTypeObject;
        // 125 is every bit except 2. If only bit 2 is set, all values stay null, but no setter
        // below fires, because each setter is guarded by a mask without bit 2.
        if ((125 & dirtyFlags) != 0) {
            if ((97 & dirtyFlags) != 0) {
                StateFlow<LearningTimerStatus> timerErrorsObjectValue;
                if (viewModel != null) {
                    timerErrorsObjectValue = viewModel.watchErrors();
                } else {
                    timerErrorsObjectValue = null;
                }
                // Re-registering on each matching pass moves the observer to whichever flow the
                // current view model returns. With no view model the flow is null and the
                // registration at ID 0 is dropped.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 0, timerErrorsObjectValue);
                if (timerErrorsObjectValue != null) {
                    timerErrorsObjectTimerErrorsInvalue = timerErrorsObjectValue.getValue();
                } else {
                    timerErrorsObjectTimerErrorsInvalue = null;
                }
            } else {
                // Left null when its mask misses, and the matching setter below uses the same
                // mask, so this null never reaches the view. For example, a results emission sets
                // only bit 4, and 97 & 4 is 0, so the status is left alone.
                timerErrorsObjectTimerErrorsInvalue = null;
            }
            if ((100 & dirtyFlags) != 0) {
                StateFlow<LearningTimerState> timerResultsObjectValue;
                if (viewModel != null) {
                    timerResultsObjectValue = viewModel.watchResults();
                } else {
                    timerResultsObjectValue = null;
                }
                ViewDataBindingKtx.updateStateFlowRegistration(this, 2, timerResultsObjectValue);
                if (timerResultsObjectValue != null) {
                    timerResultsObjectTimerResultsInvalue = timerResultsObjectValue.getValue();
                } else {
                    timerResultsObjectTimerResultsInvalue = null;
                }
            } else {
                timerResultsObjectTimerResultsInvalue = null;
            }
            // The click wrapper is rebuilt only for a new view model or a full invalidate, not for
            // flow emissions.
            if ((96 & dirtyFlags) != 0 && viewModel != null) {
                OnTimerClickedFunction timerClickedFunction = this.mViewModelOnTimerClickedKotlinJvmFunctionsFunction0;
                if (timerClickedFunction == null) {
                    timerClickedFunction = new OnTimerClickedFunction();
                    this.mViewModelOnTimerClickedKotlinJvmFunctionsFunction0 = timerClickedFunction;
                }
                onTimerClicked = timerClickedFunction.setValue(viewModel);
            } else {
                onTimerClicked = null;
            }
            if ((dirtyFlags & 104) != 0) {
                StateFlow<ClassroomClass> classTypeObjectValue;
                if (viewModel != null) {
                    classTypeObjectValue = viewModel.getClassroomClass();
                } else {
                    classTypeObjectValue = null;
                }
                ViewDataBindingKtx.updateStateFlowRegistration(this, 3, classTypeObjectValue);
                ClassroomClass classroomClass;
                if (classTypeObjectValue != null) {
                    classroomClass = classTypeObjectValue.getValue();
                } else {
                    classroomClass = null;
                }
                // A missing flow, a null flow value or a null class all give a null name.
                if (classroomClass != null) {
                    classTypeObject = classroomClass.getName();
                } else {
                    classTypeObject = null;
                }
            } else {
                classTypeObject = null;
            }
            if ((dirtyFlags & 112) != 0) {
                StateFlow<LearningTime> timerTimeValue;
                if (viewModel != null) {
                    timerTimeValue = viewModel.watchUpdates();
                } else {
                    timerTimeValue = null;
                }
                ViewDataBindingKtx.updateStateFlowRegistration(this, 4, timerTimeValue);
                if (timerTimeValue != null) {
                    // timerTimeValue2 was declared null up front, so it stays null here when the
                    // flow is null.
                    timerTimeValue2 = timerTimeValue.getValue();
                }
            }
        } else {
            timerTimeValue2 = null;
            timerResultsObjectTimerResultsInvalue = null;
            onTimerClicked = null;
            timerErrorsObjectTimerErrorsInvalue = null;
            classTypeObject = null;
        }
        if ((dirtyFlags & 96) != 0) {
            this.timerView.setClickHandler(onTimerClicked);
        }
        if ((dirtyFlags & 64) != 0) {
            // The timer is set inactive only on a full invalidate; later passes never reset it.
            this.timerView.setActive(Boolean.FALSE);
        }
        if ((dirtyFlags & 97) != 0) {
            this.timerView.setTimerStatus(timerErrorsObjectTimerErrorsInvalue);
        }
        if ((dirtyFlags & 100) != 0) {
            this.timerView.setTimerState(timerResultsObjectTimerResultsInvalue);
        }
        if ((dirtyFlags & 112) != 0) {
            this.timerView.setLearningTime(timerTimeValue2);
        }
        if ((dirtyFlags & 104) != 0) {
            TextViewBindingAdapter.setText(this.classroomName, classTypeObject);
        }
        // Flushes the timer binding after the setters above, including on passes started only by
        // bit 2.
        executeBindingsOn(this.timerView);
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included timer binding observes with the same lifecycle owner as this
        // one.
        this.timerView.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * setValue returns null for a null view model, which lets the caller hand the timer a null
     * click handler.
     */
    public static final class OnTimerClickedFunction implements Function0 {
        private ClassroomView value;

        @Override
        public final Object invoke() {
            this.value.onTimerClicked();
            return null;
        }

        public final OnTimerClickedFunction setValue(ClassroomView value) {
            this.value = value;
            if (value == null) {
                return null;
            }
            return this;
        }
    }
}
