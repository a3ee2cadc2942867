/*
 * Abstract data binding for a layout that combines an included loading-button binding, a divider,
 * a label, a constraint container, a ticker view and a Lottie animation view, all handed in
 * already resolved through the constructor and kept in final fields. A concrete subclass
 * implements setViewModel to store a PracticeExpressionsView in viewModel and push its data into
 * these views.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

import practice.expressions.PracticeExpressionsView;

public abstract class AnimatedTickerBinding extends ViewDataBinding {

    public PracticeExpressionsView viewModel;
    @NonNull
    public final LoadingButtonBinding loadingButton;
    @NonNull
    public final View divider;
    @NonNull
    public final android.widget.TextView label;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout container;
    @NonNull
    public final com.robinhood.ticker.TickerView ticker;
    @NonNull
    public final LottieAnimationView animation;

    public AnimatedTickerBinding(DataBindingComponent _bindingComponent, View _root
        , LoadingButtonBinding loadingButton, View divider, android.widget.TextView label
        , androidx.constraintlayout.widget.ConstraintLayout container, com.robinhood.ticker.TickerView ticker, LottieAnimationView animation
    ) {
        // The 3 is the number of local observable slots a subclass may register, which
        // ViewDataBinding uses to size its listener array.
        super(_bindingComponent, _root, 3);
        this.loadingButton = loadingButton;
        this.divider = divider;
        this.label = label;
        this.container = container;
        this.ticker = ticker;
        this.animation = animation;
    }
    public abstract void setViewModel(@Nullable PracticeExpressionsView ViewModel);
}
