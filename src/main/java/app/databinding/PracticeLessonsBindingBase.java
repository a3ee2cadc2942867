/*
 * Declares the view handles and view-model slot of the lesson-search screen's binding, leaving all
 * binding work to a subclass. A subclass finds the views, hands them to the constructor and
 * implements setViewModel, which stores the model in viewModel and schedules a rebind.
 * getViewModel then returns whatever was last stored.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

import app.search.lessons.SearchLessonsViewModel;

/**
 * Binding of layout search_lessons: the practice-lesson search, its text field in the toolbar, the clear
 * button, the learning timer and the found lessons.
 */
public abstract class PracticeLessonsBindingBase extends ViewDataBinding {
    @NonNull
    public final AppBarLayout navigationContainer;
    @NonNull
    public final FrameLayout searchContainer;
    @NonNull
    public final View progress;
    @NonNull
    public final RecyclerView lessonsRecycler;
    @NonNull
    public final TextInputEditText searchInput;
    @NonNull
    public final TimerViewBinding timerBinding;
    @NonNull
    public final MaterialToolbar toolbar;
    /**
     * Null until setViewModel is first called, and it can be set back to null, so every read must
     * check it before use.
     */
    @Nullable
    protected SearchLessonsViewModel viewModel;

    protected PracticeLessonsBindingBase(DataBindingComponent bindingComponent, View root, AppBarLayout navigationContainer,
                                         FrameLayout searchContainer, View progress, RecyclerView lessonsRecycler,
                                         TextInputEditText searchInput, TimerViewBinding timerBinding, MaterialToolbar toolbar) {
        // Local ids 0 to 5: the timer's flows, the included timer, the search text and the lesson type.
        super(bindingComponent, root, 6);
        this.navigationContainer = navigationContainer;
        this.searchContainer = searchContainer;
        this.progress = progress;
        this.lessonsRecycler = lessonsRecycler;
        this.searchInput = searchInput;
        // This is the included timer's own binding, not a view, so it keeps a dirty state of its
        // own that has to be invalidated and executed together with this binding.
        this.timerBinding = timerBinding;
        this.toolbar = toolbar;
    }

    /**
     * Returns the stored field as it is, so the result is null before any setViewModel call.
     */
    @Nullable
    public SearchLessonsViewModel getViewModel() {
        return viewModel;
    }

    public abstract void setViewModel(@Nullable SearchLessonsViewModel viewModel);
}
