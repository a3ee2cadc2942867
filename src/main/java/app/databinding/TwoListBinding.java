package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.f_2;
import androidx.databinding.p_2;

import sollaro.ListViewModel;

/**
 * Holds a title and two lists. Both lists have the same type, so swapping firstList and secondList
 * still compiles but binds the wrong views.
 */
public abstract class TwoListBinding extends p_2 {

    public ListViewModel viewModel;
    @NonNull
    public final android.widget.TextView titleView;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView firstList;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView secondList;

    public TwoListBinding(f_2 _bindingComponent, View _root
        , android.widget.TextView titleView, androidx.recyclerview.widget.RecyclerView firstList, androidx.recyclerview.widget.RecyclerView secondList
    ) {
        super(1, _root, _bindingComponent);
        this.titleView = titleView;
        this.firstList = firstList;
        this.secondList = secondList;
    }
    public abstract void setViewModel(@Nullable ListViewModel ViewModel);
}
