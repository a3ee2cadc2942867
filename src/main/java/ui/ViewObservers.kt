package ui

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.skydoves.balloon.Balloon
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch

/** Reports the container's scrolls to [listener] while [owner] lives. */
fun NestedScrollView.observeScroll(owner: LifecycleOwner, listener: NestedScrollView.OnScrollChangeListener) {
    setOnScrollChangeListener(listener)
    owner.lifecycleScope.launch {
        try {
            awaitCancellation()
        } finally {
            setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        }
    }
}

/** A tooltip of the fragment's screen, built by [factory] on first use. */
fun Fragment.lazyBalloon(factory: Balloon.Factory): Lazy<Balloon> = lazy { factory.create(requireContext(), viewLifecycleOwner) }
