/*
 * Holds the views of the vocabulary page and the view model that a subclass binds to them. The
 * three counters are ExpressionCounterBinding objects whose own binding pass applies nothing, so
 * their count, category label and click are set only through setCount, setCategory and setOnClick.
 * The value 5 given to ViewDataBinding sizes the table of observed values that a subclass fills.
 * The view model is written only by a subclass through setViewModel and read back through
 * getViewModel.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import practice.expressions.PracticeExpressionsView;

/**
 * Binding of layout expressions_binding: the vocabulary page, with its strength header, the three counters
 * (active, passive, favourite) and the category grid.
 */
public abstract class ExpressionsBindingBase extends ViewDataBinding {
    @NonNull
    public final RecyclerView expressionsRecyclerView;
    /**
     * A null count shows an empty string and a null category shows the general list title, as
     * ExpressionCounterBinding handles them.
     */
    @NonNull
    public final ExpressionCounterBinding activeCounter;
    @NonNull
    public final ExpressionCounterBinding favouriteCounter;
    @NonNull
    public final ExpressionCounterBinding passiveCounter;
    @NonNull
    public final ImageButton button;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final AnimatedTickerBinding vocabularyCount;
    /**
     * Protected so the implementation of setViewModel can store it, since there is no setter body
     * here.
     */
    @Nullable
    protected PracticeExpressionsView viewModel;

    protected ExpressionsBindingBase(DataBindingComponent bindingComponent, View root, RecyclerView expressionsRecyclerView,
                                     ExpressionCounterBinding activeCounter, ExpressionCounterBinding favouriteCounter,
                                     ExpressionCounterBinding passiveCounter, ImageButton button, NestedScrollView scrollView,
                                     AnimatedTickerBinding vocabularyCount) {
        // Local ids 0 to 4: the header, two counters, the statistics flow and one more flow.
        super(bindingComponent, root, 5);
        this.expressionsRecyclerView = expressionsRecyclerView;
        this.activeCounter = activeCounter;
        this.favouriteCounter = favouriteCounter;
        this.passiveCounter = passiveCounter;
        this.button = button;
        this.scrollView = scrollView;
        this.vocabularyCount = vocabularyCount;
    }

    /**
     * Returns the last value a subclass stored, or null before one is set.
     */
    @Nullable
    public PracticeExpressionsView getViewModel() {
        return viewModel;
    }

    public abstract void setViewModel(@Nullable PracticeExpressionsView viewModel);
}
