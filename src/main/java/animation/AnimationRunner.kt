package animation

import android.view.View
import android.view.ViewPropertyAnimator

/** Runs a view's property animation, and [onEnd] once it ends. */
class AnimationRunner {
    fun run(view: View, onEnd: () -> Unit = {}, animation: ViewPropertyAnimator.() -> Unit) {
        view.animate().cancel()
        view.animate().apply(animation).withEndAction(onEnd).start()
    }
}
