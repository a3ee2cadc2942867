package app.callbacks2;

import android.view.View;

import com.belriria.student.feature.classroom.join.ClassroomJoinFragment;
import com.belriria.student.feature.classroom.parent.ClassroomActivity;
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment;
import com.belriria.student.feature.dashboard.practice.search_lessons.SearchLessonsFragment;
import com.belriria.student.feature.dashboard.profile.ProfileFragment;
import base.ErrorEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Forwards a click to the screen held in target, chosen by kind. The view argument is never used.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0–4 each cast target to a different screen type and forward to its view model: the
        // close or back action of the classroom, the chat, the search and the profile, the join form's button.
        switch (this.kind) {
            case 0:
                ClassroomActivity classroomActivity = (ClassroomActivity) this.target;
                int classroomNoValue = ClassroomActivity.NO_VALUE;
                classroomActivity.getViewModel().close();
                return;
            case 1:
                ChatbotFragment chatbotFragment = (ChatbotFragment) this.target;
                int chatbotNoValue = ChatbotFragment.NO_VALUE;
                chatbotFragment.getViewModel().closeChat();
                return;
            case 2:
                ((SearchLessonsFragment) this.target).getViewModel().onBackClicked();
                return;
            case 3:
                ((ProfileFragment) this.target).getViewModel().onBackClicked();
                return;
            case 4:
                ((ClassroomJoinFragment) this.target).getViewModel().onPrimaryButtonClicked();
                return;
            // Any other kind expects an error event with its retry.
            default:
                ErrorEvent error = (ErrorEvent) this.target;
                Function0<Unit> action = error.getRetry();
                // The retry action is optional. With no action the click does nothing.
                if (action != null) {
                    action.invoke();
                    return;
                }
                return;
        }
    }
}
