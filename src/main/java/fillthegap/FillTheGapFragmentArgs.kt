package fillthegap

import android.os.Bundle
import androidx.navigation.NavArgs

/** The card fill-the-gap screen's arguments from the lesson player (the nav-args class Safe Args would write). */
data class FillTheGapFragmentArgs(val startTime: Long, val timeLimit: Long) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FillTheGapFragmentArgs =
            FillTheGapFragmentArgs(bundle.getLong("startTime"), bundle.getLong("timeLimit"))
    }
}
