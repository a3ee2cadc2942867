/*
 * Abstract binding for a flash card layout that holds a front text view, an action button and a
 * card pager, plus a pager view model and an optional expression view model; FlashCardBindingImpl
 * supplies the binding logic.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.belriria.student.custom_view.button.CustomButton;
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardsPagerView;

import expression.ExpressionViewModel;

/**
 * DataBinding class for flash cards
 */
public abstract class FlashCardBinding extends ViewDataBinding {

    public FlashCardsPagerView flashCardViewModel;

    /** The expression of the card, where an exercise screen includes it (the pronunciation exercise). */
    public ExpressionViewModel expressionViewModel;

    @NonNull public final CustomButton actionButton;

    @NonNull public final ViewPager2 cardPager;

    @NonNull public final TextView frontText;

    public FlashCardBinding(DataBindingComponent bindingComponent, View root, TextView frontText, CustomButton actionButton, ViewPager2 cardPager) {
        // The 1 reserves one observable local field, which the implementation uses as slot 0 for
        // the last-card state flow.
        super(bindingComponent, root, 1);
        this.frontText = frontText;
        this.actionButton = actionButton;
        this.cardPager = cardPager;
    }

    /**
     * Implementations store the view model, mark it dirty and schedule a rebind.
     */
    public abstract void setFlashCardViewModel(FlashCardsPagerView viewModel);

}
