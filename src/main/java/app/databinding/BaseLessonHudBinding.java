/*
 * Declares the abstract base binding of the lesson player's frame: app bar, progress indicator,
 * timer and notification area around a FragmentContainerView that hosts the lesson's fragment. Two
 * children are bindings of included layouts (the hud and the timer). The constructor stores each
 * view it receives. The concrete subclass implements setSharedViewModel and keeps the model in
 * mSharedViewModel, which getSharedViewModel returns.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.lesson.coroutines.LessonSharedViewModel;

/**
 * Binding of layout base_lesson_hud, the lesson player: toolbar with progress and timer, the notification
 * bar and the lesson's fragment container.
 */
public abstract class BaseLessonHudBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout contentContainer;
    /**
     * An included layout's binding; its own views hang off it.
     */
    @NonNull
    public final RenvaRioHudBinding renvaRioHud;
    @NonNull
    public final ConstraintLayout notificationContainer;
    /**
     * Holds the fragment of the current lesson step; this binding only exposes it.
     */
    @NonNull
    public final FragmentContainerView fragmentContainer;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final LinearProgressIndicator progressIndicator;
    /**
     * Included timer layout, bound through its own binding.
     */
    @NonNull
    public final TimerViewBinding timerView;
    @NonNull
    public final MaterialToolbar toolbar;
    /**
     * Null until setSharedViewModel runs; getSharedViewModel returns it unchanged.
     */
    @Nullable
    protected LessonSharedViewModel mSharedViewModel;

    /**
     * Arguments map to fields by position; the two ConstraintLayouts share a type, so swapping
     * them still compiles.
     */
    protected BaseLessonHudBinding(DataBindingComponent bindingComponent, View root, ConstraintLayout contentContainer,
                                   RenvaRioHudBinding renvaRioHud, ConstraintLayout notificationContainer,
                                   FragmentContainerView fragmentContainer, AppBarLayout appBar,
                                   LinearProgressIndicator progressIndicator, TimerViewBinding timerView,
                                   MaterialToolbar toolbar) {
        // Local ids 0 to 7: the shared view model's flows and the included bindings.
        super(bindingComponent, root, 8);
        this.contentContainer = contentContainer;
        this.renvaRioHud = renvaRioHud;
        this.notificationContainer = notificationContainer;
        this.fragmentContainer = fragmentContainer;
        this.appBar = appBar;
        this.progressIndicator = progressIndicator;
        this.timerView = timerView;
        this.toolbar = toolbar;
    }

    @Nullable
    public LessonSharedViewModel getSharedViewModel() {
        return mSharedViewModel;
    }

    public abstract void setSharedViewModel(@Nullable LessonSharedViewModel sharedViewModel);
}
