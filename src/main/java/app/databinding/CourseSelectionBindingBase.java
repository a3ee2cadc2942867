/*
 * Declares the abstract base binding of the course-selection sheet: a drag handle, the course
 * list, the user text and two LoadingButtonBinding buttons. The constructor stores each view it
 * receives. The concrete subclass implements setViewModel, keeps the model in viewModel, and binds
 * the views and included bindings from it.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.courseselection.CourseSelectionViewModel;

/**
 * Binding of the course-selection sheet: drag handle, course list, the user's course text and two
 * buttons (continue, placement test).
 */
public abstract class CourseSelectionBindingBase extends ViewDataBinding {
    /**
     * Both buttons share the same binding type, so their constructor positions alone tell them
     * apart.
     */
    @NonNull
    public final LoadingButtonBinding continueButtonBinding;
    /**
     * An included binding, not a view.
     */
    @NonNull
    public final DragHandleBinding dragHandleBinding;
    /**
     * Items come from an adapter set outside this binding.
     */
    @NonNull
    public final RecyclerView courseList;
    @NonNull
    public final LoadingButtonBinding solvePlacementTestButtonBinding;
    @NonNull
    public final TextView userDataText;
    /**
     * Null until setViewModel stores a model.
     */
    @Nullable
    protected CourseSelectionViewModel viewModel;

    /**
     * Stored by position; swapping the two button bindings compiles but binds each to the other's
     * role.
     */
    protected CourseSelectionBindingBase(DataBindingComponent bindingComponent, View root,
                                         LoadingButtonBinding continueButtonBinding, DragHandleBinding dragHandleBinding,
                                         RecyclerView courseList, LoadingButtonBinding solvePlacementTestButtonBinding,
                                         TextView userDataText) {
        // Local ids 0 to 6: flows and included bindings.
        super(bindingComponent, root, 7);
        this.continueButtonBinding = continueButtonBinding;
        this.dragHandleBinding = dragHandleBinding;
        this.courseList = courseList;
        this.solvePlacementTestButtonBinding = solvePlacementTestButtonBinding;
        this.userDataText = userDataText;
    }

    public abstract void setViewModel(@Nullable CourseSelectionViewModel viewModel);
}
