package fillthegap

import android.content.Context

/** The context of the card fill-the-gap screen shown now, for what draws its cards (the drag shadow). */
class FillTheGapContextProvider {
    private var context: Context? = null

    fun updateContext(context: Context) {
        this.context = context
    }
}
