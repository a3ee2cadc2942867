package audio

import audioplayer.PlayerViewModel
import databinding.ExerciseAudioPlayerBinding

/** Joins an exercise's play button to its clip player: the player may load its clip now that the view is there. */
fun setupAudioPlayer(binding: ExerciseAudioPlayerBinding, viewModel: PlayerViewModel) {
    binding.playButton.setOnClickListener { viewModel.onPlaybackButtonClicked() }
    viewModel.markAudioPlayerSet()
}
