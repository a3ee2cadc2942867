/*
 * Declares the abstract base binding of the dashboard's Learn tab. It holds plain views, three
 * TickerView counters, and three included bindings (the hud shimmer, the tab shimmer and the
 * timer), each reached through its own binding type. The constructor receives each view already
 * found and stores it in a final field. The concrete subclass implements setViewModel, keeps the
 * LearnViewModel in viewModel, and binds the views and included bindings from it under eleven
 * reserved local field ids.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.tabs.TabLayout;
import com.robinhood.ticker.TickerView;

import app.lambdas2.LearnViewModel;

/**
 * Stands in for generated code: the binding of layout dashboard_learn, the dashboard's Learn tab: the header
 * with the level's progress (and its loading placeholder), the section tabs, the lesson list, the free-time
 * timer and the floating arrow to the next lesson.
 */
public abstract class DashboardLearnBindingBase extends ViewDataBinding {
    /**
     * A TickerView animates each character change, so updates to its text roll instead of jumping.
     */
    @NonNull public final TickerView timerTicker;
    @NonNull public final View timerBackground;
    /**
     * A floating action button, bound like the other views.
     */
    @NonNull public final FloatingActionButton fab;
    @NonNull public final ConstraintLayout hudContainer;
    /**
     * An included binding; the header's placeholder views are reached through it.
     */
    @NonNull public final HudShimmerBinding hudBinding;
    /**
     * A FrameLayout layered over the content.
     */
    @NonNull public final FrameLayout loadingOverlay;
    @NonNull public final ShapeableImageView languageIcon;
    @NonNull public final View startButton;
    /**
     * The lesson list; its adapter is set outside this binding.
     */
    @NonNull public final RecyclerView learnList;
    @NonNull public final View islandAlertView;
    @NonNull public final TextView lessonTitle;
    @NonNull public final TextView lessonCount;
    @NonNull public final ConstraintLayout lessonInfoContainer;
    @NonNull public final LinearLayout nextButton;
    @NonNull public final ImageView lessonIcon;
    /**
     * A second TickerView; its text changes animate the same way.
     */
    @NonNull public final TickerView progressTicker;
    @NonNull public final TabLayout tabLayout;
    /**
     * Included binding of the tab placeholder, shown next to tabLayout.
     */
    @NonNull public final LearnTabsShimmerBinding learnTabsBinding;
    /**
     * Included timer layout's binding, not a view.
     */
    @NonNull public final TimerViewBinding timerBinding;
    /**
     * Used as named; a LinearLayout bound like the others.
     */
    @NonNull public final LinearLayout valueAlpha;
    @NonNull public final View valueScaleX;
    /**
     * The third TickerView, alongside timerTicker and progressTicker.
     */
    @NonNull public final TickerView totalTicker;
    /**
     * Null until the subclass's setViewModel stores a model.
     */
    @Nullable protected LearnViewModel viewModel;

    /**
     * Each argument maps to its field by position. The three TickerViews, the two LinearLayouts
     * and the two ConstraintLayouts share types, so a swapped argument still compiles but binds
     * the wrong view.
     */
    protected DashboardLearnBindingBase(DataBindingComponent bindingComponent, View root, TickerView timerTicker,
            View timerBackground, FloatingActionButton fab, ConstraintLayout hudContainer, HudShimmerBinding hudBinding,
            FrameLayout loadingOverlay, ShapeableImageView languageIcon, View startButton, RecyclerView learnList,
            View islandAlertView, TextView lessonTitle, TextView lessonCount, ConstraintLayout lessonInfoContainer,
            LinearLayout nextButton, ImageView lessonIcon, TickerView progressTicker, TabLayout tabLayout,
            LearnTabsShimmerBinding learnTabsBinding, TimerViewBinding timerBinding, LinearLayout valueAlpha,
            View valueScaleX, TickerView totalTicker) {
        // Local ids 0 to 10: the view model's flows and the included bindings.
        super(bindingComponent, root, 11);
        this.timerTicker = timerTicker;
        this.timerBackground = timerBackground;
        this.fab = fab;
        this.hudContainer = hudContainer;
        this.hudBinding = hudBinding;
        this.loadingOverlay = loadingOverlay;
        this.languageIcon = languageIcon;
        this.startButton = startButton;
        this.learnList = learnList;
        this.islandAlertView = islandAlertView;
        this.lessonTitle = lessonTitle;
        this.lessonCount = lessonCount;
        this.lessonInfoContainer = lessonInfoContainer;
        this.nextButton = nextButton;
        this.lessonIcon = lessonIcon;
        this.progressTicker = progressTicker;
        this.tabLayout = tabLayout;
        this.learnTabsBinding = learnTabsBinding;
        this.timerBinding = timerBinding;
        this.valueAlpha = valueAlpha;
        this.valueScaleX = valueScaleX;
        this.totalTicker = totalTicker;
    }

    /**
     * Implemented by the generated subclass, which stores the model and schedules the rebind.
     */
    public abstract void setViewModel(@Nullable LearnViewModel viewModel);
}
