package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.f_2;
import androidx.databinding.p_2;

import singlechoice.SingleChoiceQuestionItem;

/**
 * The root field is the ConstraintLayout from the layout and is passed separately from _root.
 * viewModel has no setter here.
 */
public abstract class RecyclerCardBinding extends p_2 {

    public SingleChoiceQuestionItem viewModel;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout root;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView list;
    @NonNull
    public final android.widget.TextView titleView;

    public RecyclerCardBinding(f_2 _bindingComponent, View _root
        , androidx.constraintlayout.widget.ConstraintLayout root, androidx.recyclerview.widget.RecyclerView list, android.widget.TextView titleView
    ) {
        super(0, _root, _bindingComponent);
        this.root = root;
        this.list = list;
        this.titleView = titleView;
    }
}
