/*
 * Abstract data binding for a title TextView and two RecyclerViews, firstList and secondList, that
 * a subclass binds to a ListViewModel through setViewModel.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import sollaro.ListViewModel;

public abstract class TwoListBinding extends ViewDataBinding {

    public ListViewModel viewModel;
    @NonNull
    public final android.widget.TextView titleView;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView firstList;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView secondList;

    public TwoListBinding(DataBindingComponent _bindingComponent, View _root
        , android.widget.TextView titleView, androidx.recyclerview.widget.RecyclerView firstList, androidx.recyclerview.widget.RecyclerView secondList
    ) {
        // One local observable slot is reserved for a value the subclass registers.
        super(_bindingComponent, _root, 1);
        this.titleView = titleView;
        this.firstList = firstList;
        this.secondList = secondList;
    }
    public abstract void setViewModel(@Nullable ListViewModel ViewModel);
}
