package bottomsheet

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** The state a screen's bottom sheet is put in each time the screen starts. */
open class BottomSheetMode(val startState: Int)

/** Expanded. */
object DefaultBottomSheetMode : BottomSheetMode(BottomSheetBehavior.STATE_EXPANDED)

/** Puts the sheet in [mode]'s state each time [owner] starts. */
fun BottomSheetBehavior<*>.bindToLifecycle(owner: LifecycleOwner, mode: BottomSheetMode) {
    owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_START) state = mode.startState
    })
}
