/*
 * Holds the current YouTube video and the player state as state flows for the UI to observe.
 * Player callbacks (load, cue, time updates) and user actions each overwrite the state. A null
 * state means nothing has been set yet or the state was cleared. When playback reaches the video's
 * end time, the state goes back to CueVideo.
 */
package youtube.player

import crash.CrashReporter

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import playback.PlaybackRate

import base.BaseViewModel

import com.belriria.student.feature.dashboard.learning.exercise.fill_the_gap.model.YouTubeVideo

import user.repository.UserRepository

class YouTubePlayerViewModel(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
) : BaseViewModel(crashlytics, userRepository), YouTubePlayerActions {

    companion object {
        /**
         * Read by PlayerState's start-playback objects when they are constructed.
         */
        private val NORMAL_PLAYBACK_SPEED = PlaybackRate.RATE_1
        private val SLOW_PLAYBACK_SPEED = PlaybackRate.RATE_0_75

        fun getNormalPlaybackSpeed() = NORMAL_PLAYBACK_SPEED
        fun getSlowPlaybackSpeed() = SLOW_PLAYBACK_SPEED

    }

    private val _video = MutableStateFlow<YouTubeVideo?>(null)
    override val video: StateFlow<YouTubeVideo?> = _video

    private val _playerState = MutableStateFlow<PlayerState?>(null)
    override val youTubePlayerState: StateFlow<PlayerState?> = _playerState


    override fun setVideo(video: YouTubeVideo) {
        _video.value = video
    }

    override fun onVideoLoaded() {
        // A load that arrives while paused keeps the pause instead of re-cueing the video.
        if (_playerState.value != PlayerState.Paused) {
            _playerState.value = PlayerState.CueVideo
        }
    }

    override fun onVideoCued() {
        _playerState.value = PlayerState.CueVideo
    }

    override fun startNormalPlayback() {
        _playerState.value = PlayerState.StartPlaybackWithNormalSpeed
    }

    override fun startSlowPlayback() {
        _playerState.value = PlayerState.StartPlaybackWithSlowSpeed
    }

    override fun pauseWhenPlaying() {
        // Null and CueVideo are left unchanged, so a video that was never started is not marked as
        // paused.
        if (_playerState.value != null && _playerState.value != PlayerState.CueVideo) {
            _playerState.value = PlayerState.Paused
        }
    }

    override fun clearPlayerState() {
        _playerState.value = null
    }

    override fun pause() {
        _playerState.value = PlayerState.Paused
    }

    override fun play() {
        _playerState.value = PlayerState.Playing
    }

    override fun onTimeUpdate(currentTime: Float) {
        video.value?.let {
            // A video without an end time never triggers this. Once currentTime reaches the
            // converted end time, the state is set back to CueVideo on every later update as well.
            if (it.endTime != null && currentTime >= it.endTime.toInt())
                _playerState.value = PlayerState.CueVideo
        }
    }
}
