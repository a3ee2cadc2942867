package app.animation

/** What runs around an animation: [onStart] as it begins, [onEnd] once it has run. */
class AnimationCallbacks(
    val onEnd: () -> Any?,
    val onStart: () -> Any? = {},
)
