package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.f_2;
import androidx.databinding.p_2;

import card.CardViewModel;

/**
 * Holds the action button, its container and an overlay. isEnabled is a nullable Boolean, so null
 * is a possible state besides true and false.
 */
public abstract class ButtonBarBinding extends p_2 {

    public static final int STATE_NONE = 0;

    public CardViewModel viewModel;
    public Boolean isEnabled;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final com.belriria.student.custom_view.button.CustomButton actionButton;
    @NonNull
    public final android.widget.FrameLayout overlay;

    public ButtonBarBinding(f_2 _bindingComponent, View _root
        , LinearLayout container, com.belriria.student.custom_view.button.CustomButton actionButton, android.widget.FrameLayout overlay
    ) {
        super(1, _root, _bindingComponent);
        this.container = container;
        this.actionButton = actionButton;
        this.overlay = overlay;
    }
    public abstract void setIsEnabled(@Nullable Boolean isEnabled);

    public abstract void setViewModel(@Nullable CardViewModel ViewModel);
}
