/*
 * Abstract data binding holding a title view, a container and a description view for a layout
 * bound to the ExpressionItem.TextCardItem kept in item.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.practice.expression_item.ExpressionItem;

public abstract class TextCardBinding extends ViewDataBinding {

    public ExpressionItem.TextCardItem item;
    @NonNull
    public final android.widget.TextView descriptionView;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout container;
    @NonNull
    public final android.widget.TextView titleView;

    /**
     * The constructor takes title, container, description, unlike the field order, so callers must
     * pass the views in this order.
     */
    public TextCardBinding(DataBindingComponent _bindingComponent, View _root
        , android.widget.TextView titleView, androidx.constraintlayout.widget.ConstraintLayout container, android.widget.TextView descriptionView
    ) {
        // No local observable slots are reserved.
        super(_bindingComponent, _root, 0);
        this.descriptionView = descriptionView;
        this.container = container;
        this.titleView = titleView;
    }
}
