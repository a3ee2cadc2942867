package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/*
 * Hand-written, stands in for generated code: the base binding of a Learn row with an icon (a lesson's lock icon),
 * whose container the row's animation moves.
 */
public abstract class LearnIconBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout iconContainer;

    protected LearnIconBinding(DataBindingComponent bindingComponent, View root, FrameLayout iconContainer) {
        super(bindingComponent, root, 0);
        this.iconContainer = iconContainer;
    }
}
