package userinfo

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.widget.ProgressBar
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Runs the profile header's animations, each until its end (a cancelled coroutine ends its animation). */
class SuspendedAnimationRunner(private val durationMillis: Long = 400L) {
    suspend fun run(from: Float, to: Float, onUpdate: (Float) -> Unit) = suspendCancellableCoroutine { continuation ->
        val animator = ValueAnimator.ofFloat(from, to).setDuration(durationMillis)
        animator.addUpdateListener { onUpdate(it.animatedValue as Float) }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (continuation.isActive) continuation.resume(Unit)
            }
        })
        continuation.invokeOnCancellation { animator.cancel() }
        animator.start()
    }
}

/**
 * The header's level progress. With [fadeLevel] (a level-up) the old level fades out and the new one in
 * (the bar with [levelText]),
 * then [onFadeIn] asks for the progress; otherwise the progress runs from [startProgress] to [endProgress]
 * and [onEnd] follows.
 */
suspend fun ProgressBar.startLevelProgressAnimation(
    startProgress: Float,
    fadeLevel: Boolean,
    runner: SuspendedAnimationRunner,
    onFadeOut: () -> Unit,
    onFadeIn: () -> Unit,
    endProgress: Float,
    levelText: View? = null,
    onEnd: () -> Unit,
) {
    if (fadeLevel) {
        runner.run(1f, 0f) { alpha = it; levelText?.alpha = it }
        onFadeOut()
        runner.run(0f, 1f) { alpha = it; levelText?.alpha = it }
        onFadeIn()
    } else {
        runner.run(startProgress, endProgress) { progress = (it * max).toInt() }
        onEnd()
    }
}
