package audio

import audioplayer.PlayerViewModel
import app.databinding.PlayerControlBinding
import databinding.ExerciseAudioPlayerBinding

/** Joins an exercise's play button to its clip player: the player may load its clip now that the view is there. */
fun setupAudioPlayer(binding: ExerciseAudioPlayerBinding, viewModel: PlayerViewModel) {
    binding.playButton.setOnClickListener { viewModel.onPlaybackButtonClicked() }
    viewModel.markAudioPlayerSet()
}

/** The same for a bound player control, whose binding hands its clicks to the view model. */
fun setupAudioPlayer(binding: PlayerControlBinding, viewModel: PlayerViewModel) {
    binding.setViewModel(viewModel)
    viewModel.markAudioPlayerSet()
}
