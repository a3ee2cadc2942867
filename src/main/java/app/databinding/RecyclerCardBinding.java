/*
 * Abstract data binding holding a ConstraintLayout, a RecyclerView and a title TextView for a
 * layout tied to the QuestionItem stored in viewModel.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import singlechoice.QuestionItem;

public abstract class RecyclerCardBinding extends ViewDataBinding {

    public QuestionItem viewModel;
    /**
     * root is this binding's own field for the ConstraintLayout, separate from the getRoot method
     * ViewDataBinding provides.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout root;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView list;
    @NonNull
    public final android.widget.TextView titleView;

    public RecyclerCardBinding(DataBindingComponent _bindingComponent, View _root
        , androidx.constraintlayout.widget.ConstraintLayout root, androidx.recyclerview.widget.RecyclerView list, android.widget.TextView titleView
    ) {
        // No local observable slots, so nothing is registered for change events.
        super(_bindingComponent, _root, 0);
        this.root = root;
        this.list = list;
        this.titleView = titleView;
    }
}
