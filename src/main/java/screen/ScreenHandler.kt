package screen

/** A screen's view model that follows the screen's resume and pause. */
interface ScreenHandler {
    fun onResume()
    fun onPause()
}
