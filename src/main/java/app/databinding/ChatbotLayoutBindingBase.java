/*
 * Stands in for generated code: the base binding of layout chatbot_layout, the chat lesson's screen
 * (ChatbotLayoutBinding binds it).
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotViewModel;

/**
 * Abstract base of the chat lesson's screen binding; the constructor receives each view already
 * found and stores it, and the concrete subclass implements setChatbotViewModel.
 */
public abstract class ChatbotLayoutBindingBase extends ViewDataBinding {
    @NonNull public final ImageView ivAvatar;
    /**
     * A MotionLayout; its animation is driven from outside this binding.
     */
    @NonNull public final MotionLayout mchatbotProgress;
    @NonNull public final View chatbotTopLeftGuideline;
    @NonNull public final ConstraintLayout lnNextObjective;
    @NonNull public final ImageView chatbotAccordionLayout;
    /** The number of goals, after the reached ones ("/3"). */
    @NonNull public final TextView chatbotNextObjective;
    @NonNull public final RecyclerView chatbotDropdownList;
    /** The number of goals reached. */
    @NonNull public final TextView tvLexiconFailed;
    /**
     * The included image-with-shimmer layout's binding, not a view; its image and shimmer are
     * reached through it.
     */
    @NonNull public final ImageWithShimmerBinding chatbotProgress;
    @NonNull public final View pbLexiconFailed;
    @NonNull public final View chatbotAccordionContainer;
    @NonNull public final FrameLayout chatbotArrowLayout;
    @NonNull public final ImageView chatbotArrowView;
    @NonNull public final LinearLayout lnLexiconFailed;
    @NonNull public final ImageButton ivChatbotHelp;
    @NonNull public final ConstraintLayout chatbotTopRightGuideline;
    /**
     * A second MotionLayout, distinct from mchatbotProgress.
     */
    @NonNull public final MotionLayout cardViewmessageContainer;
    /** The chat. */
    @NonNull public final RecyclerView containerCardView;
    @NonNull public final FrameLayout userInputContainer;
    @NonNull public final ConstraintLayout notificationContainer;
    @NonNull public final ConstraintLayout progressContainer;
    /**
     * A RecyclerView; it is stored like the other lists.
     */
    @NonNull public final RecyclerView blurView;
    /**
     * A TextSwitcher holds two child views and animates between them when its text changes.
     */
    @NonNull public final TextSwitcher chatbotCloseViewV2;
    /**
     * An included layout's binding; its views are reached through it.
     */
    @NonNull public final RenvaRioHudBinding xpHudLayout;
    /** The answer input bar. */
    @NonNull public final UserInputViewBinding xpUserInputView;

    /**
     * Null until the subclass's setChatbotViewModel stores a model.
     */
    @Nullable
    protected ChatbotViewModel mChatbotViewModel;

    /**
     * Parameters map to fields purely by position. Several share a type (four ConstraintLayouts,
     * three RecyclerViews, two MotionLayouts, several ImageViews), so a swapped argument still
     * compiles but binds the wrong view.
     */
    protected ChatbotLayoutBindingBase(DataBindingComponent bindingComponent, View root, ImageView ivAvatar,
            MotionLayout mchatbotProgress, View chatbotTopLeftGuideline, ConstraintLayout lnNextObjective,
            ImageView chatbotAccordionLayout, TextView chatbotNextObjective, RecyclerView chatbotDropdownList,
            TextView tvLexiconFailed, ImageWithShimmerBinding chatbotProgress, View pbLexiconFailed,
            View chatbotAccordionContainer, FrameLayout chatbotArrowLayout, ImageView chatbotArrowView,
            LinearLayout lnLexiconFailed, ImageButton ivChatbotHelp, ConstraintLayout chatbotTopRightGuideline,
            MotionLayout cardViewmessageContainer, RecyclerView containerCardView, FrameLayout userInputContainer,
            ConstraintLayout notificationContainer, ConstraintLayout progressContainer, RecyclerView blurView,
            TextSwitcher chatbotCloseViewV2, RenvaRioHudBinding xpHudLayout, UserInputViewBinding xpUserInputView) {
        // Reserves nine local field ids; the subclass registers its observed flows and included
        // bindings under them.
        super(bindingComponent, root, 9);
        this.ivAvatar = ivAvatar;
        this.mchatbotProgress = mchatbotProgress;
        this.chatbotTopLeftGuideline = chatbotTopLeftGuideline;
        this.lnNextObjective = lnNextObjective;
        this.chatbotAccordionLayout = chatbotAccordionLayout;
        this.chatbotNextObjective = chatbotNextObjective;
        this.chatbotDropdownList = chatbotDropdownList;
        this.tvLexiconFailed = tvLexiconFailed;
        this.chatbotProgress = chatbotProgress;
        this.pbLexiconFailed = pbLexiconFailed;
        this.chatbotAccordionContainer = chatbotAccordionContainer;
        this.chatbotArrowLayout = chatbotArrowLayout;
        this.chatbotArrowView = chatbotArrowView;
        this.lnLexiconFailed = lnLexiconFailed;
        this.ivChatbotHelp = ivChatbotHelp;
        this.chatbotTopRightGuideline = chatbotTopRightGuideline;
        this.cardViewmessageContainer = cardViewmessageContainer;
        this.containerCardView = containerCardView;
        this.userInputContainer = userInputContainer;
        this.notificationContainer = notificationContainer;
        this.progressContainer = progressContainer;
        this.blurView = blurView;
        this.chatbotCloseViewV2 = chatbotCloseViewV2;
        this.xpHudLayout = xpHudLayout;
        this.xpUserInputView = xpUserInputView;
    }

    /**
     * Implemented by the generated subclass, which stores the model and schedules the rebind.
     */
    public abstract void setChatbotViewModel(@Nullable ChatbotViewModel viewModel);
}
