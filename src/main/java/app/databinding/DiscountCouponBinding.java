package app.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.belriria.student.model.billing.Product;

/**
 * Binding of layout discount_coupon, the coupon of a discount offer, which shows its product.
 */
public abstract class DiscountCouponBinding extends ViewDataBinding {
    @Nullable
    protected Product product;

    protected DiscountCouponBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setProduct(@Nullable Product product);
}
