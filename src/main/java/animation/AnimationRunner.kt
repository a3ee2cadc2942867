package animation

import android.view.View
import android.view.ViewPropertyAnimator
import app.animation.AnimationCallbacks

/** Runs a view's property animation, and [onEnd] once it ends. */
class AnimationRunner {
    fun run(view: View, onEnd: () -> Unit = {}, animation: ViewPropertyAnimator.() -> Unit) {
        view.animate().cancel()
        view.animate().apply(animation).withEndAction(onEnd).start()
    }

    /** Shakes [view] sideways (a locked item's icon): [callbacks]' onStart as it begins, its onEnd once it stops. */
    fun run(view: View, callbacks: AnimationCallbacks) {
        callbacks.onStart()
        val shift = view.resources.displayMetrics.density * 6
        run(view, { run(view, { run(view, { callbacks.onEnd() }) { translationX(0f) } }) { translationX(-shift) } }) {
            translationX(shift)
        }
    }
}
