package fineprint

/** Runs when the fine print's reveal animation has ended (AspectRatioAdapter.animateIn): tells the screen through [onFinished]. */
class FinePrintRunnable(private val onFinished: () -> Any?, private val kind: Int) : Runnable {
    override fun run() {
        onFinished()
    }
}
