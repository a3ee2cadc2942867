/*
 * Shows a low-volume warning when volume is at most 25% and the audio source reports audio not
 * working, then hides it after three seconds.
 */
package app.lesson.coroutines

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

class CheckAudioVolumeJob(private val viewModel: LessonSharedViewModelImpl) {

    suspend operator fun invoke() {
        val volumePercent = viewModel.volumeState.currentVolume()
        if (volumePercent <= 0.25f && !viewModel.volumeState.isWarningShown()) {
            val isAudioWorking = viewModel.volumeSource.observeIsAudioWorking().first()
            if (!isAudioWorking) {
                // The flag is true only at exactly 0f; 0.1f gives false.
                val isZero = volumePercent == 0f
                // Marked before sending, so the check above skips the warning on later runs.
                viewModel.volumeState.markWarningShown()
                viewModel.actionChannel.send(StreakAction.ShowRenvaRio(isZero))
                delay(3000)
                viewModel.actionChannel.send(StreakAction.HideRenvaRio)
            }
        }
    }
}
