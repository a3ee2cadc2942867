/*
 * Holds the views of one numbered step and three variables that a subclass applies to them. The
 * value 0 given to ViewDataBinding means nothing is observed, so the views change only after a
 * setter runs and a binding pass follows. The variables start null and the setters allow null.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;

import level.CurrentLevelMapper;

/**
 * Binding of a numbered step: the level's icon, the step number and a description.
 */
public abstract class IconTextBindingBase extends ViewDataBinding {
    @NonNull
    public final View iconFrame;
    @NonNull
    public final ShapeableImageView iconImage;
    @NonNull
    public final TextView stepNumberText;
    @NonNull
    public final TextView descriptionText;
    /**
     * Boxed, so a step with no number can be told apart from step 0.
     */
    protected Integer stepNumber;
    protected String description;
    protected CurrentLevelMapper iconModel;

    protected IconTextBindingBase(DataBindingComponent bindingComponent, View root, View iconFrame,
                                  ShapeableImageView iconImage, TextView stepNumberText, TextView descriptionText) {
        // No observed values, so no flow or observable can trigger a rebind on its own.
        super(bindingComponent, root, 0);
        this.iconFrame = iconFrame;
        this.iconImage = iconImage;
        this.stepNumberText = stepNumberText;
        this.descriptionText = descriptionText;
    }

    public abstract void setStepNumber(@Nullable Integer stepNumber);

    public abstract void setDescription(@Nullable String description);

    /**
     * The value that the icon image is bound from. Its use is up to the implementation.
     */
    public abstract void setIconModel(@Nullable CurrentLevelMapper iconModel);
}
