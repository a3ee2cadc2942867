/*
 * Builds the video question screen. The list fragment base shows the question and the answer rows,
 * and a YouTube player view is inflated and inserted as the root's second child. A player listener
 * links the two in both directions. Once the player is ready, it collects the view model's player
 * state to play, pause, cue or set the speed. In the other direction, the player's own state
 * changes and its current second are reported back to the view model. Answer taps select by the
 * answer's id.
 */
package app.elviren

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import app.databinding.FillTheGapVideoBinding
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.exercise.common.ListExerciseFragment
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import playback.PlaybackRate
import youtube.player.PlayerState

/** The video question: the clip in the YouTube player, the question about it, and its answers. */
class ElviRenFragment : ListExerciseFragment<ElviRenViewModel>() {

    override lateinit var viewModel: ElviRenViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is the exercise's question, and it is null while no exercise is loaded.
        showTitle(viewModel.exercise.map { it?.question })
        // Each row's text is its answer's text and its look is the item's state; a tap selects the
        // answer by the item's id.
        showItems(R.id.exercise_items, viewModel.answers, 1, { it.answer.text }, { it.state }) { answer, _ ->
            viewModel.selectAnswer(answer.id)
        }
        // The view is cast to ViewGroup, so the fragment's root must be one. attachToRoot is false
        // so that the player can be added at index 1, right after the root's first child.
        val video = DataBindingUtil.inflate<FillTheGapVideoBinding>(layoutInflater, R.layout.youtube_player_view, view as ViewGroup, false)
        view.addView(video.root, 1)
        // The lifecycle owner lets the binding's expressions observe the view model and stop when
        // the view is destroyed.
        video.lifecycleOwner = viewLifecycleOwner
        video.setViewModel(viewModel)
        video.ytPlayerView.addYouTubePlayerListener(PlayerListener())
    }

    /** The player's callbacks go to the view model, and the view model's state plays, pauses and cues the player. */
    private inner class PlayerListener : AbstractYouTubePlayerListener() {
        override fun onReady(youTubePlayer: YouTubePlayer) {
            viewModel.onVideoLoaded()
            // Collection starts only in onReady, because play, pause and cue need the player
            // passed here. It runs in the view's lifecycle scope and ends with the view.
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.youTubePlayerState.collect { state ->
                    when (state) {
                        PlayerState.StartPlaybackWithNormalSpeed, PlayerState.StartPlaybackWithSlowSpeed -> {
                            youTubePlayer.setPlaybackRate(
                                if (state.playbackRate == PlaybackRate.RATE_1) PlayerConstants.PlaybackRate.RATE_1 else PlayerConstants.PlaybackRate.RATE_0_5
                            )
                            youTubePlayer.play()
                        }
                        PlayerState.Playing -> youTubePlayer.play()
                        PlayerState.Paused -> youTubePlayer.pause()
                        // Cueing uses the current video's id and its start time, or 0 when no
                        // start time is given. Nothing happens if no video is set.
                        PlayerState.CueVideo -> viewModel.video.value?.let { youTubePlayer.cueVideo(it.videoId, it.startTime ?: 0f) }
                        null -> Unit
                    }
                }
            }
        }

        override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
            when (state) {
                PlayerConstants.PlayerState.VIDEO_CUED -> viewModel.onVideoCued()
                // Play and pause made in the player itself are echoed to the view model so that
                // its state follows the player.
                PlayerConstants.PlayerState.PLAYING -> viewModel.play()
                PlayerConstants.PlayerState.PAUSED -> viewModel.pause()
                else -> Unit
            }
        }

        /**
         * Forwards the playback position, in seconds, each time the player reports it.
         */
        override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) = viewModel.onTimeUpdate(second)
    }
}
