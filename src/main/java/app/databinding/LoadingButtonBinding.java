package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

import auth.state.ButtonStyle;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Binding of layout loading_button: a label and a spinner in a frame, included by many screens. The
 * variables are fields that the implementation's setters write before requesting a rebind.
 */
public abstract class LoadingButtonBinding extends ViewDataBinding {

    @NonNull
    public final TextView labelView;
    @NonNull
    public final LottieAnimationView spinnerView;

    protected Boolean enabled;
    protected Boolean loading;
    protected String text;
    protected Function0<Unit> clickAction;
    protected ButtonStyle style;

    protected LoadingButtonBinding(DataBindingComponent bindingComponent, View root, TextView labelView,
                                   LottieAnimationView spinnerView) {
        super(bindingComponent, root, 0);
        this.labelView = labelView;
        this.spinnerView = spinnerView;
    }

    public abstract void setEnabled(@Nullable Boolean enabled);

    public abstract void setLoading(@Nullable Boolean loading);

    public abstract void setText(@Nullable String text);

    public abstract void setClickAction(@Nullable Function0<Unit> clickAction);

    public abstract void setStyle(@Nullable ButtonStyle style);
}
