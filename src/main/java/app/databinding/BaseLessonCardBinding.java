/*
 * Declares the abstract binding of a sales card with its icon and two text views. The concrete
 * subclass implements setCardItem and fills cardItem.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import sales.SalesCardItem;

/**
 * Binding of a sales card: icon, title and description of a SalesCardItem.
 */
public abstract class BaseLessonCardBinding extends ViewDataBinding {
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final TextView descriptionText;
    @NonNull
    public final TextView titleText;
    @Nullable
    protected SalesCardItem cardItem;

    /**
     * Unlike the other bindings here, the constructor takes root first and the binding component
     * last.
     */
    protected BaseLessonCardBinding(View root, ImageView iconImage, TextView descriptionText, TextView titleText,
                                    DataBindingComponent bindingComponent) {
        // Zero local ids: nothing is observed, so a changed card needs another setCardItem call.
        super(bindingComponent, root, 0);
        this.iconImage = iconImage;
        this.descriptionText = descriptionText;
        this.titleText = titleText;
    }

    public abstract void setCardItem(@Nullable SalesCardItem cardItem);
}
