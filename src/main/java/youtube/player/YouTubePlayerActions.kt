/*
 * Contract for driving a YouTube player. Observers read the current video and player state flows,
 * while player callbacks and user actions call the methods that change them.
 */
package youtube.player

import kotlinx.coroutines.flow.StateFlow

import com.belriria.student.feature.dashboard.learning.exercise.fill_the_gap.model.YouTubeVideo

interface YouTubePlayerActions {

    val video: StateFlow<YouTubeVideo?>

    val youTubePlayerState: StateFlow<PlayerState?>

    fun pause()

    fun setVideo(item: YouTubeVideo)

    fun onVideoCued()

    fun startNormalPlayback()

    fun startSlowPlayback()

    fun pauseWhenPlaying()

    fun clearPlayerState()

    fun play()

    fun onVideoLoaded()

    fun onTimeUpdate(currentTime: Float)

}
