/*
 * Declares the views and view-model slot of a discount-offer binding. A subclass supplies the
 * views, including two nested bindings for the coupon and the loading button, and implements
 * setViewModel to store the model and drive the rebinding.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.payment.PaymentViewModel;

/**
 * Binding of a discount offer: the coupon, the discount text and the continue button.
 */
public abstract class ProductDiscountBindingBase extends ViewDataBinding {
    public final ConstraintLayout continueButtonContainer;
    /**
     * This field and the next are included bindings, not views, and each keeps its own pending
     * state apart from this binding's.
     */
    public final LoadingButtonBinding continueButtonBinding;
    public final DiscountCouponBinding discountCouponBinding;
    public final TextView discountText;
    public final View discountDivider;
    /**
     * Stays null until an implementation of setViewModel stores a model.
     */
    @Nullable
    protected PaymentViewModel viewModel;

    protected ProductDiscountBindingBase(DataBindingComponent bindingComponent, View root, ConstraintLayout continueButtonContainer,
                                         LoadingButtonBinding continueButtonBinding, DiscountCouponBinding discountCouponBinding,
                                         TextView discountText, View discountDivider) {
        // Local ids 0 to 2: the coupon, the button and the product's flow.
        super(bindingComponent, root, 3);
        this.continueButtonContainer = continueButtonContainer;
        this.continueButtonBinding = continueButtonBinding;
        this.discountCouponBinding = discountCouponBinding;
        this.discountText = discountText;
        this.discountDivider = discountDivider;
    }

    public abstract void setViewModel(@Nullable PaymentViewModel viewModel);
}
