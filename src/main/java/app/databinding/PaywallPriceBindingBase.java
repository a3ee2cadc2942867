package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import paywall.PaywallViewModel;

/**
 * Binding of layout paywall_price: the selected product's price over the paywall's continue button.
 */
public abstract class PaywallPriceBindingBase extends ViewDataBinding {
    @NonNull
    public final LoadingButtonBinding loadingButton;
    @NonNull
    public final TextView priceText;
    @NonNull
    public final View barPlaceholder;
    @Nullable
    protected PaywallViewModel viewModel;

    protected PaywallPriceBindingBase(DataBindingComponent bindingComponent, View root, LoadingButtonBinding loadingButton,
                                      TextView priceText, View barPlaceholder) {
        // Local ids 0 and 1: the included button and the selected product's flow.
        super(bindingComponent, root, 2);
        this.loadingButton = loadingButton;
        this.priceText = priceText;
        this.barPlaceholder = barPlaceholder;
    }

    public abstract void setViewModel(@Nullable PaywallViewModel viewModel);
}
