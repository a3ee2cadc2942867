package injection

import audioplayer.AudioPlayer
import audioplayer.MediaAudioPlayer
import exercise.repository.ExerciseRepository
import exercise.repository.ExerciseRepositoryImpl

/** The exercise area's services: the lesson exercises and their evaluation, the audio clip player. */
class ExerciseGraph(private val component: ApplicationComponent) {

    val exerciseRepository: ExerciseRepository by lazy { ExerciseRepositoryImpl(component.user.apiClient) }

    /** A new player for each screen that plays clips. */
    fun audioPlayer(): AudioPlayer = MediaAudioPlayer()
}
