/*
 * Carries the picker's mode through a navigation Bundle under "mode"; fromBundle reads back what
 * toBundle writes.
 */
package com.belriria.student.feature.debug.lessons

import android.os.Bundle
import androidx.navigation.NavArgs

/** The picker's mode: exercise types or debug lessons (see DebugLessonsViewModelImpl.setMode). */
data class DebugLessonsFragmentArgs(val mode: Int) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply { putInt("mode", mode) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DebugLessonsFragmentArgs {
            // getInt would return 0 for a missing key, so this check stops an absent mode from
            // passing as 0.
            require(bundle.containsKey("mode")) { "Required argument \"mode\" is missing" }
            return DebugLessonsFragmentArgs(bundle.getInt("mode"))
        }
    }
}
