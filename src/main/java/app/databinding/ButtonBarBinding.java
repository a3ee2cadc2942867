/*
 * Abstract data binding for a layout with a LinearLayout container, a CustomButton and an overlay
 * FrameLayout; a concrete subclass implements setEnabled and setViewModel, which store a nullable
 * Boolean and a CardViewModel in the public fields and bind them to these views.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import card.CardViewModel;

public abstract class ButtonBarBinding extends ViewDataBinding {

    public static final int STATE_NONE = 0;

    public CardViewModel viewModel;
    public Boolean enabled;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final com.belriria.student.custom_view.button.CustomButton actionButton;
    @NonNull
    public final android.widget.FrameLayout overlay;

    public ButtonBarBinding(DataBindingComponent _bindingComponent, View _root
        , LinearLayout container, com.belriria.student.custom_view.button.CustomButton actionButton, android.widget.FrameLayout overlay
    ) {
        // One local observable slot is reserved for the subclass to register a value that changes.
        super(_bindingComponent, _root, 1);
        this.container = container;
        this.actionButton = actionButton;
        this.overlay = overlay;
    }
    public abstract void setEnabled(@Nullable Boolean enabled);

    public abstract void setViewModel(@Nullable CardViewModel ViewModel);
}
