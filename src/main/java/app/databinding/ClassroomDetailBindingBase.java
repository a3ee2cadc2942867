/*
 * Declares the abstract base binding of a classroom detail screen: a toolbar with the classroom
 * name and an included timer, over a TabLayout and a ViewPager2 of pages. The constructor stores
 * each view. The concrete subclass implements setViewModel with a ClassroomView and binds the name
 * and timer from it.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import app.callbacks2.ClassroomView;

/**
 * Binding of layout classroom_detail: a classroom's name and timer over its tabbed pages.
 */
public abstract class ClassroomDetailBindingBase extends ViewDataBinding {
    @NonNull
    public final ViewPager2 viewPager;
    @NonNull
    public final TabLayout tabLayout;
    /**
     * An included binding, not a view.
     */
    @NonNull
    public final TimerViewBinding timerView;
    @NonNull
    public final TextView classroomName;
    @NonNull
    public final MaterialToolbar toolbar;
    /**
     * Typed as ClassroomView; null until setViewModel stores it.
     */
    @Nullable
    protected ClassroomView viewModel;

    /**
     * The views are stored by position; the tabs and pager are connected outside this binding.
     */
    protected ClassroomDetailBindingBase(DataBindingComponent bindingComponent, View root, ViewPager2 viewPager,
                                         TabLayout tabLayout, TimerViewBinding timerView, TextView classroomName,
                                         MaterialToolbar toolbar) {
        // Local ids 0 to 5: the timer's and the classroom's flows and the included timer.
        super(bindingComponent, root, 6);
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
        this.timerView = timerView;
        this.classroomName = classroomName;
        this.toolbar = toolbar;
    }

    public abstract void setViewModel(@Nullable ClassroomView viewModel);
}
