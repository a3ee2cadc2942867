package com.belriria.student.feature.dashboard.learning.chatbot

import android.view.View
import app.animation.AnimationCallbacks

/** Fades an answer's judgement in: [AnimationCallbacks.onStart] as it begins, [AnimationCallbacks.onEnd] once shown. */
class FeedbackAnimator(private val durationMillis: Long = 300) {
    fun reveal(view: View, callbacks: AnimationCallbacks) {
        view.alpha = 0f
        callbacks.onStart()
        view.animate().alpha(1f).setDuration(durationMillis).withEndAction { callbacks.onEnd() }.start()
    }
}
