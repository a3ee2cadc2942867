/*
 * States emitted by the YouTube player view model. Only the two start-playback states carry a
 * playback rate, read from the view model's normal and slow speeds.
 */
package youtube.player

import playback.PlaybackRate

sealed class PlayerState(val playbackRate: PlaybackRate? = null) {

    data object CueVideo : PlayerState()
    data object Playing : PlayerState()
    data object Paused : PlayerState()

    data object StartPlaybackWithNormalSpeed : PlayerState(YouTubePlayerViewModel.getNormalPlaybackSpeed())

    data object StartPlaybackWithSlowSpeed : PlayerState(YouTubePlayerViewModel.getSlowPlaybackSpeed())

}
