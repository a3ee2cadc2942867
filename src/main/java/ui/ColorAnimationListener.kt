package ui

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.widget.TextView

/**
 * Moves a milestone label's colours from the "not reached" to the "reached" ones as the animation runs: the
 * text, the border's gradient (start and end) and the solid shape's accent.
 */
class ColorAnimationListener(
    private val textEvaluator: ArgbEvaluator,
    private val textFrom: Int,
    private val textTo: Int,
    private val text: TextView,
    private val gradientStartEvaluator: ArgbEvaluator,
    private val gradientStartFrom: Int,
    private val gradientStartTo: Int,
    private val gradientEndEvaluator: ArgbEvaluator,
    private val gradientEndFrom: Int,
    private val gradientEndTo: Int,
    private val accentEvaluator: ArgbEvaluator,
    private val accentFrom: Int,
    private val accentTo: Int,
    private val solid: GradientDrawable,
    private val border: GradientDrawable,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val fraction = animation.animatedFraction
        text.setTextColor(textEvaluator.evaluate(fraction, textFrom, textTo) as Int)
        border.colors = intArrayOf(
            gradientStartEvaluator.evaluate(fraction, gradientStartFrom, gradientStartTo) as Int,
            gradientEndEvaluator.evaluate(fraction, gradientEndFrom, gradientEndTo) as Int,
        )
        solid.setColor(accentEvaluator.evaluate(fraction, accentFrom, accentTo) as Int)
    }
}
