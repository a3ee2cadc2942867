/*
 * Declares the abstract base binding of the expression-list screen: it holds the layout's views,
 * the included loading-button and timer bindings, and the list's RecyclerView. The constructor
 * receives each view already found and keeps it in a final field. The concrete subclass implements
 * setViewModel, and getViewModel returns whatever that subclass stored in viewModel.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import app.practice.expression_list.ExpressionListViewModel;

/**
 * Binding of layout f_expression_list: an expression list under its toolbar, with the learning timer and
 * the practice button.
 */
public abstract class BaseExpressionListBinding extends ViewDataBinding {
    @NonNull
    public final AppBarLayout appbar;
    @NonNull
    public final ConstraintLayout buttonContainer;
    /**
     * An included layout's binding, not a view; reach the button's views through it.
     */
    @NonNull
    public final LoadingButtonBinding loadingButton;
    @NonNull
    public final RecyclerView expressionItems;
    @NonNull
    public final TimerViewBinding timerView;
    @NonNull
    public final MaterialToolbar toolbar;
    /**
     * Null until the subclass's setViewModel stores a model.
     */
    @Nullable
    protected ExpressionListViewModel viewModel;

    /**
     * Arguments are stored by position; appbar and toolbar, or the two included bindings, must not
     * be swapped.
     */
    protected BaseExpressionListBinding(DataBindingComponent bindingComponent, View root, AppBarLayout appbar,
                                        ConstraintLayout buttonContainer, LoadingButtonBinding loadingButton,
                                        RecyclerView expressionItems, TimerViewBinding timerView,
                                        MaterialToolbar toolbar) {
        // Local ids 0 to 6: the timer's flows, the included bindings, loading and the screen type.
        super(bindingComponent, root, 7);
        this.appbar = appbar;
        this.buttonContainer = buttonContainer;
        this.loadingButton = loadingButton;
        this.expressionItems = expressionItems;
        this.timerView = timerView;
        this.toolbar = toolbar;
    }

    @Nullable
    public ExpressionListViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Implemented by the generated subclass, which also schedules the rebind.
     */
    public abstract void setViewModel(@Nullable ExpressionListViewModel viewModel);
}
