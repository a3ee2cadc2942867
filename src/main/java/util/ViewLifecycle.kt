package util

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Work of a screen that runs while its view is started (collectors of its view model's flows). */
interface ViewLifecycleJob {
    suspend fun run(scope: CoroutineScope)
}

/** Runs [job] each time [fragment]'s view is started, and cancels it when the view stops. */
fun launchOnViewLifecycle(fragment: Fragment, job: ViewLifecycleJob): Job {
    val owner = fragment.viewLifecycleOwner
    return owner.lifecycleScope.launch { owner.repeatOnLifecycle(Lifecycle.State.STARTED) { job.run(this) } }
}
