package viewlifecycle

import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import lifecycle.launchOnViewStarted

/** Runs [block] each time the fragment's view is started, and cancels it when it stops. */
fun Fragment.repeatOnViewLifecycle(block: suspend CoroutineScope.() -> Unit): Job = launchOnViewStarted(block)
