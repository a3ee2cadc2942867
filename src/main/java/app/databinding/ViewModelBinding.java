/*
 * Abstract base binding for a layout with a title text view and a Streak.StreakAction view model
 * supplied through setViewModel. The 0 passed to the parent means it observes no fields, and
 * VIEW_TYPE_DEFAULT exposes the constant 0 to callers.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import streak.Streak;

/**
 * Base binding class for views that display a view model
 */
public abstract class ViewModelBinding extends ViewDataBinding {

    public static final int VIEW_TYPE_DEFAULT = 0;

    public Streak.StreakAction viewModel;

    @NonNull public final TextView titleView;

    public ViewModelBinding(DataBindingComponent bindingComponent, View root, TextView titleView) {
        super(bindingComponent, root, 0);
        this.titleView = titleView;
    }

    public abstract void setViewModel(Streak.StreakAction viewModel);
}
