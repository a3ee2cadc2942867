/*
 * Drives an audio player screen by keeping the current audio item, seek progress and UI flags in
 * state flows, and by passing play, pause, seek and reset calls to the current AudioPlayer. The
 * init block waits until a player is marked as set, then follows the latest player and republishes
 * its state only while that state belongs to the current audio item. An item must be set through
 * setAudioItem or loadAudio before play calls have any effect. Seeking takes two calls:
 * setUserInputInProgress(true) saves the state and pauses, then false seeks and may resume.
 */
package audioplayer

import crash.CrashReporter
import base.BaseViewModel
import playback.PlaybackState
import com.belriria.student.model.learning.exercise.Audio
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import vibration.Vibrator
import vibration.VibrationPattern
import user.repository.UserRepository

@OptIn(ExperimentalCoroutinesApi::class)
internal class AudioPlayerViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private var audioPlayer: AudioPlayer,
    private val vibrator: Vibrator
) : BaseViewModel(crashlytics, userRepository), PlayerViewModel {

    private val _isUserInputInProgress = MutableStateFlow(false)
    override val isUserInputInProgress = _isUserInputInProgress.asStateFlow()

    private val _userSeekProgress = MutableStateFlow(0)
    private val userSeekProgress = _userSeekProgress.asStateFlow()

    private val _audioItem = MutableStateFlow<Audio?>(null)

    val audioItem = _audioItem.asStateFlow()

    private val _playbackStateBeforeSeekingProgress = MutableStateFlow<PlaybackState?>(null)
    private val playbackStateBeforeSeekingProgress =
        _playbackStateBeforeSeekingProgress.asStateFlow()

    private val isAudioPlayerSet = MutableStateFlow(false)

    private val audioPlayerFlow = MutableStateFlow(audioPlayer)

    private val _playerState = MutableStateFlow(PlayerState())
    override val playerState = _playerState.asStateFlow()

    /**
     * Always true, because no code keeps a mutable reference to change it.
     */
    override val showSeekbarForPlayer = MutableStateFlow(true).asStateFlow()

    private val _isPlaybackButtonEnabled = MutableStateFlow(true)
    override val isPlaybackButtonEnabled = _isPlaybackButtonEnabled.asStateFlow()

    private val _isSlowPlaybackEnabled = MutableStateFlow(false)
    override val isSlowPlaybackEnabled = _isSlowPlaybackEnabled.asStateFlow()

    init {
        viewModelScope.launch {
            // Nothing is collected until the first true. distinctUntilChanged stops later true
            // values from restarting the chain, and this class only ever sets the flag to true.
            isAudioPlayerSet.filter { it }.distinctUntilChanged().flatMapLatest {
                audioPlayerFlow
            }.flatMapLatest { player ->
                // Only passes on the player's state while it belongs to the current audio item
                combine(
                    player.state,
                    audioItem,
                    isAudioPlayerSet
                ) { playerState, currentAudio, audioAvailable ->
                    if (playerState.audio == currentAudio && audioAvailable) {
                        playerState
                    } else {
                        PlayerState()
                    }
                }
            }.collectLatest {
                // When the state does not match the current item, a default PlayerState is
                // published. For example, after clearAudio the controls see a reset state instead
                // of the old item's progress.
                _playerState.value = it
            }
        }
    }

    override fun togglePlayPause() {
        // Any other playback state is ignored, so a tap then neither plays nor vibrates.
        when (playerState.value.playbackState) {
            PlaybackState.PLAYING -> {
                audioPlayer.pause()
                vibrator.vibrate(VibrationPattern.CLICK)
            }
            PlaybackState.PAUSED, PlaybackState.IDLE -> {
                playCurrentAudio()
                vibrator.vibrate(VibrationPattern.CLICK)
            }
            else -> {}
        }
    }

    override fun setAudioItem(audio: Audio) {
        // The player is reset before the new item is stored, so the old item's state is not shown
        // as the new item's progress.
        clearAudio()
        _audioItem.value = audio
    }

    /**
     * Resets any audio that is currently in progress before loading the new one.
     */
    override fun loadAudio(audio: Audio, autoPlay: Boolean) {
        setAudioItem(audio)
        if (autoPlay) {
            playCurrentAudio()
        }
    }

    override fun pause() {
        audioPlayer.pause()
    }

    override fun setUserSeekProgress(progress: Int) {
        _userSeekProgress.value = progress
    }

    fun playCurrentAudio() {
        audioItem.value?.let {
            // Does nothing while no audio item is set.
            audioPlayer.play(it, true)
        }
    }

    override fun setUserInputInProgress(inProgress: Boolean) {
        _isUserInputInProgress.value = inProgress
        if (inProgress) {
            // Saved before pausing, because the pause changes the playback state that is read when
            // the seek ends.
            _playbackStateBeforeSeekingProgress.value = playerState.value.playbackState
            audioPlayer.pause()
        } else {
            // Seek progress uses a 0 to 1000 scale. For example, a duration of 60000 and progress
            // 250 give 15000.0, so the player seeks to 15000.
            val percentage = playerState.value.duration.toFloat() * userSeekProgress.value / 1000.0f
            val nextAudioPosition = percentage.toInt()
            audioPlayer.seekTo(nextAudioPosition)
            // Playback resumes only if it was playing when the seek began, so paused audio stays
            // paused.
            if (playbackStateBeforeSeekingProgress.value == PlaybackState.PLAYING) {
                playCurrentAudio()
            }
        }
    }

    override fun setPlaybackButtonEnabled(enable: Boolean) {
        _isPlaybackButtonEnabled.value = enable
    }

    override fun setSlowPlaybackEnabled(enabled: Boolean) {
        _isSlowPlaybackEnabled.value = enabled
    }

    /**
     * Starts the state collection without replacing the player.
     */
    override fun markAudioPlayerSet() {
        isAudioPlayerSet.value = true
    }

    override fun clearAudio() {
        audioPlayer.reset()
        _audioItem.value = null
    }

    override fun setAudioPlayer(audioPlayer: AudioPlayer) {
        // The field serves direct calls, and the flow makes flatMapLatest switch the state
        // collection to the new player.
        this.audioPlayer = audioPlayer
        audioPlayerFlow.value = audioPlayer
        isAudioPlayerSet.value = true
    }
}
