/*
 * Copies the stored slow audio playback setting, which defaults to true, into the strategy's flag
 * while run stays suspended.
 */
package audioplayer

import usersettings.LessonIntroType
import kotlinx.coroutines.flow.collectLatest

internal class SlowPlaybackInit(private val strategy: SlowAudioPlaybackStrategyImpl)  {
    suspend fun run() {
        strategy.userSettingsRepository.getBoolean(LessonIntroType.SLOW_AUDIO_PLAYBACK, true).collectLatest {
            strategy.isSlowAudioPlaybackEnabled.value = it
        }
    }
}
