/*
 * For kind 0, this click listener runs a stored ChatbotAnswerAction, so the click goes through
 * that action's clickable check. For any other kind, it tells the terms-and-conditions view model
 * that continue was pressed.
 */
package app.chatbot.callbacks;

import android.view.View;

import com.belriria.student.feature.onboarding.terms_and_conditions.TermsAndConditionsFragment;

public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public NavigationClickListener(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((ChatbotAnswerAction) this.target).invoke();
                return;
            default:
                ((TermsAndConditionsFragment) this.target).getViewModel().onContinueButtonClicked();
                return;
        }
    }
}
