/*
 * Collects the audio player's playback events without using any value. Errors go to handleErrors,
 * whose retry launches a fresh instance in viewModelScope.
 */
package app.lesson.coroutines

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class PauseTimerCoroutine(private val viewModel: LessonSharedViewModelImpl) {
    suspend fun run() {
        // On error, the retry starts pausing the timer again.
        viewModel.handleErrors(viewModel.audioPlayer().playbackEvents()) {
            { _: Throwable -> viewModel.viewModelScope.launch { PauseTimerCoroutine(viewModel).run() } }
        }.collect()
    }
}
