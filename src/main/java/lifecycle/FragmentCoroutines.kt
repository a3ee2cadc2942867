package lifecycle

import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** Runs [block] while the fragment's view exists (as [launchOnViewCreated]). */
fun Fragment.launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job = launchOnViewCreated(block)

/** Runs [block] each time the fragment's view is started (as [launchOnViewStarted]). */
fun Fragment.launchRepeatingCoroutine(block: suspend CoroutineScope.() -> Unit): Job = launchOnViewStarted(block)
