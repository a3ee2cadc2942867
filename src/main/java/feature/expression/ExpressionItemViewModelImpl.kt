/*
 * Backs one expression item by forwarding expression and player members to the injected view
 * models. It routes playback clicks through the slow-playback strategy, and bindExpression feeds
 * the expression and its audio to both delegates while keeping the audio for later clicks.
 */
package feature.expression

import androidx.lifecycle.viewModelScope

import audioplayer.PlayerViewModel
import audioplayer.SlowAudioPlaybackStrategy

import base.BaseViewModel

import com.belriria.student.model.learning.exercise.Audio
import com.belriria.student.model.learning.expression.Expression

import crash.CrashReporter

import expression.ExpressionViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import user.repository.UserRepository

class ExpressionItemViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val expressionViewModel: ExpressionViewModel,
    private val audioPlayerViewModel: PlayerViewModel,
    private val slowAudioPlaybackStrategy: SlowAudioPlaybackStrategy,
) : BaseViewModel(crashlytics, userRepository), ExpressionItemViewModel,
    ExpressionViewModel by expressionViewModel,
    PlayerViewModel by audioPlayerViewModel {
    private val audio = MutableStateFlow<Audio?>(null)
    /**
     * Overrides the delegated player's flag with a constant false, so this item never shows a
     * seekbar.
     */
    override val showSeekbarForPlayer: StateFlow<Boolean> = MutableStateFlow(false)

    init {
        slowAudioPlaybackStrategy.start(viewModelScope, audioPlayerViewModel)
        audioPlayerViewModel.markAudioPlayerSet()
    }

    override fun bindExpression(expression: Expression) {
        expressionViewModel.setExpression(expression)
        audio.value = expression.audio
        audioPlayerViewModel.loadAudio(expression.audio, false)
    }

    override fun onPlaybackButtonClicked() {
        // Pauses first and then lets the strategy decide the speed. The strategy calls the wrapped
        // player's click handler, not this override, so there is no recursion. Before any
        // bindExpression the audio is null, and the click does nothing.
        viewModelScope.launch {
            audioPlayerViewModel.pause()
            audio.first()?.let { audio ->
                slowAudioPlaybackStrategy.onAudioPlaybackButtonClicked(audio)
            }
        }
    }
}
