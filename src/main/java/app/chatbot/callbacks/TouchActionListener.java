/*
 * Touch listener that never consumes an event. Every path returns false, so the view's own touch
 * handling and any click listeners still run after it.
 */
package app.chatbot.callbacks;

import android.view.MotionEvent;
import android.view.View;

import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment;

public final class TouchActionListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public TouchActionListener(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                ChatbotFragment chatbotFragment = (ChatbotFragment) this.target;
                int marker = ChatbotFragment.marker;
                // 0 == MotionEvent.ACTION_DOWN
                if (motionEvent.getAction() != 0) {
                    return false;
                }
                chatbotFragment.viewModel().onInputTouched();
                return false;
            default:
                com.google.android.material.textfield.i_2.w((com.google.android.material.textfield.i_2) this.target, motionEvent);
                return false;
        }
    }
}
