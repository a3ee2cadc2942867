/*
 * Abstract data binding for a tag-cloud layout made of an answers view, an included
 * PlayerControlBinding, a panel FrameLayout, a RecyclerView and a hint TextView. A subclass
 * implements setViewModel and setState, which store a LessonSharedViewModel and a ChatState in the
 * public fields and bind them to these views.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.lesson.coroutines.LessonSharedViewModel;
import chat.ChatState;

public abstract class TagCloudBinding extends ViewDataBinding {

    public ChatState state;
    public LessonSharedViewModel viewModel;
    @NonNull
    public final com.belriria.student.custom_view.tag_cloud.AnswersView answersView;
    /**
     * controls is itself a binding for an included layout, so its views are reached through its
     * own fields.
     */
    @NonNull
    public final PlayerControlBinding controls;
    @NonNull
    public final android.widget.FrameLayout panelContainer;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView list;
    @NonNull
    public final android.widget.TextView hint;

    public TagCloudBinding(DataBindingComponent _bindingComponent, View _root
        , com.belriria.student.custom_view.tag_cloud.AnswersView answersView, PlayerControlBinding controls, android.widget.FrameLayout panelContainer
        , androidx.recyclerview.widget.RecyclerView list, android.widget.TextView hint
    ) {
        // Three local observable slots are reserved for values the subclass registers.
        super(_bindingComponent, _root, 3);
        this.answersView = answersView;
        this.controls = controls;
        this.panelContainer = panelContainer;
        this.list = list;
        this.hint = hint;
    }
    public abstract void setViewModel(@Nullable LessonSharedViewModel ViewModel);

    public abstract void setState(@Nullable ChatState State);
}
