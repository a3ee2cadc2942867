package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import thirdpartylogin.ThirdPartyLoginViewModel;

/**
 * Binding of layout third_party_login: the sign-in sheet with its title, subtitle, welcome art, the
 * list of sign-in buttons and a continue button.
 */
public abstract class ThirdPartyLoginBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final View welcomeView;
    @NonNull
    public final TextView continueButton;
    @NonNull
    public final TextView titleText;
    @Nullable
    protected ThirdPartyLoginViewModel viewModel;

    protected ThirdPartyLoginBinding(DataBindingComponent bindingComponent, View root, RecyclerView recyclerView,
                                     TextView subtitleText, View welcomeView, TextView continueButton, TextView titleText) {
        // Local id 0 holds the login type flow.
        super(bindingComponent, root, 1);
        this.recyclerView = recyclerView;
        this.subtitleText = subtitleText;
        this.welcomeView = welcomeView;
        this.continueButton = continueButton;
        this.titleText = titleText;
    }

    public abstract void setViewModel(@Nullable ThirdPartyLoginViewModel viewModel);
}
