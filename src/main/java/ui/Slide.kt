package ui

import android.view.View
import animation.AnimationRunner

/** Shows the view, sliding it down from above its place. */
fun View.slideDown(runner: AnimationRunner) {
    visibility = View.VISIBLE
    translationY = -height.toFloat()
    runner.run(this) { translationY(0f) }
}

/** Slides the view up out of sight, then hides it. */
fun View.slideUp(runner: AnimationRunner) {
    runner.run(this, onEnd = { visibility = View.GONE }) { translationY(-height.toFloat()) }
}
