package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.f_2;
import androidx.databinding.p_2;

import filter.ExpressionFilter;

/**
 * View references for a text card, plus the item it shows. The item has no setter here and is
 * assigned directly.
 */
public abstract class TextCardBinding extends p_2 {

    public ExpressionFilter.TextCardItem item;
    @NonNull
    public final android.widget.TextView descriptionView;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout container;
    @NonNull
    public final android.widget.TextView titleView;

    /**
     * Views are matched by position: title, then container, then description.
     */
    public TextCardBinding(f_2 _bindingComponent, View _root
        , android.widget.TextView titleView, androidx.constraintlayout.widget.ConstraintLayout container, android.widget.TextView descriptionView
    ) {
        super(0, _root, _bindingComponent);
        this.descriptionView = descriptionView;
        this.container = container;
        this.titleView = titleView;
    }
}
