package reveal

/** Runs when a view's reveal animation has ended (AspectRatioAdapter.animateIn): tells the screen through [onFinished]. */
class RevealRunnable(private val onFinished: () -> Any?, private val kind: Int) : Runnable {
    override fun run() {
        onFinished()
    }
}
