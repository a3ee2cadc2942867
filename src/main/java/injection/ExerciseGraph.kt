/*
 * Creates the exercise screens' view models and the services they need. Only exerciseRepository
 * and vibrator are cached per graph. Every other function returns a new object on each call, so
 * each exercise view model gets its own audio player, player view model, YouTube player view model
 * or user input view model. exerciseViewModel maps each ExerciseType to one view model class. All
 * of them run on the main dispatcher and share the component's crash reporter and user repository
 * and this graph's exercise repository.
 */
package injection

import app.elviren.ElviRenViewModelImpl
import app.imagedescriptor.ImageDescriptorViewModelImpl
import app.practice.view.UserInputViewModelImpl
import app.specialcharacters.SpecialCharactersProvider
import app.speech.AndroidSpeechRecognizerAdapter
import app.textinput.TextInserter
import app.zalrovo.ZalroVoViewModelImpl
import audioplayer.AudioPlayer
import audioplayer.AudioPlayerViewModelImpl
import audioplayer.MediaAudioPlayer
import audioplayer.PlayerViewModel
import audioplayer.SlowAudioPlaybackStrategy
import audioplayer.SlowAudioPlaybackStrategyImpl
import briviria.BriviRiaViewModelImpl
import calrorel.viewmodel.CalroRelViewModelImpl
import com.belriria.student.feature.dashboard.learning.exercise.drag_and_drop.DragAndDropViewModelImpl
import com.belriria.student.model.learning.exercise.ImageDescriptorExercise
import draganddrop.DragAndDropModelFactory
import exercise.blanks.BlanksViewModel
import exercise.repository.ExerciseRepository
import exercise.repository.ExerciseRepositoryImpl
import expression.ExpressionViewModelImpl
import feature.exercise.common.BaseExerciseViewModel
import fillthegap.FillTheGapModelFactory
import fillthegap.FillTheGapViewModel
import kotlinx.coroutines.Dispatchers
import model.ExerciseType
import permission.MicrophonePermissionRequester
import pronunciation.PronunciationViewModelImpl
import ralrivan.MatchThePairsViewModelImpl
import singlechoice.SingleChoiceViewModelImpl
import sollaro.SollaRoViewModelImpl
import vibration.DeviceVibrator
import vibration.Vibrator
import youtube.player.YouTubePlayerViewModel

/** The exercise area's services: the lesson exercises and their evaluation, the clip players, the exercise view models. */
class ExerciseGraph(private val component: ApplicationComponent) {
    /**
     * These are getters rather than stored fields, so building this graph does not itself build
     * the user graph; each read goes through the component.
     */
    private val crashReporter get() = component.crashReporter
    private val userRepository get() = component.user.userRepository
    private val appSettingsRepository get() = component.user.appSettingsRepository

    val exerciseRepository: ExerciseRepository by lazy { ExerciseRepositoryImpl(component.user.apiClient) }

    /**
     * LessonGraph makes its own DeviceVibrator, so screens using exercise.vibrator and
     * lesson.vibrator hold different instances.
     */
    val vibrator: Vibrator by lazy { DeviceVibrator(component.application) }

    /** A new player for each screen that plays clips. */
    fun audioPlayer(): AudioPlayer = MediaAudioPlayer()

    /**
     * Each call makes a new MediaAudioPlayer through audioPlayer(), so two player view models from
     * here never share one player.
     */
    fun playerViewModel(): PlayerViewModel = AudioPlayerViewModelImpl(crashReporter, userRepository, audioPlayer(), vibrator)

    fun slowAudioPlaybackStrategy(): SlowAudioPlaybackStrategy = SlowAudioPlaybackStrategyImpl(component.user.userSettingsRepository)

    fun youTubePlayerViewModel() = YouTubePlayerViewModel(crashReporter, userRepository)

    /**
     * New on each call, with its own speech recognizer on the application context.
     */
    fun userInputViewModel() = UserInputViewModelImpl(
        crashReporter, userRepository, SpecialCharactersProvider(), AndroidSpeechRecognizerAdapter(component.application), TextInserter(),
    )

    /** The view model of an exercise of [type]; its screen then calls loadExercise(lessonId, exerciseId). */
    fun exerciseViewModel(type: ExerciseType): BaseExerciseViewModel<*, *> {
        // Every view model in the when below gets this dispatcher as its context.
        val context = Dispatchers.Main
        // The when is returned with no else, so it must cover every ExerciseType. A new enum entry
        // does not compile until it is mapped here.
        return when (type) {
            ExerciseType.PICK_ONE_ANSWER -> BriviRiaViewModelImpl(crashReporter, userRepository, exerciseRepository, context, vibrator)
            ExerciseType.TAP_ON_PICTURE -> CalroRelViewModelImpl(crashReporter, userRepository, exerciseRepository, context, vibrator)
            ExerciseType.VIDEO_QUESTION ->
                ElviRenViewModelImpl(crashReporter, userRepository, exerciseRepository, context, youTubePlayerViewModel(), vibrator)
            ExerciseType.BUILD_A_WORD -> ZalroVoViewModelImpl(crashReporter, userRepository, exerciseRepository, context, vibrator)
            ExerciseType.MATCH_THE_PAIRS -> MatchThePairsViewModelImpl(crashReporter, userRepository, exerciseRepository, context, vibrator)
            ExerciseType.MEMORY -> SollaRoViewModelImpl(
                crashReporter, userRepository, exerciseRepository, context, playerViewModel(), appSettingsRepository, vibrator,
            )
            // Three types share one class, and the view model is not told which of the three it
            // serves.
            ExerciseType.SINGLE_CHOICE, ExerciseType.MULTIPLE_CHOICE_READING, ExerciseType.MULTIPLE_CHOICE_LISTENING ->
                SingleChoiceViewModelImpl(
                    crashReporter, userRepository, exerciseRepository, context, playerViewModel(), appSettingsRepository, vibrator,
                )
            ExerciseType.DRAG_AND_DROP -> DragAndDropViewModelImpl(
                crashReporter, userRepository, exerciseRepository, DragAndDropModelFactory(), context, playerViewModel(),
                appSettingsRepository, vibrator,
            )
            // One player view model is made and handed both to the view model and to its
            // ExpressionViewModelImpl, so both drive the same playback.
            ExerciseType.WHAT_IS_ON_THE_PICTURE, ExerciseType.WHAT_IS_ON_THE_PICTURE_TRANSLATE -> playerViewModel().let { player ->
                ImageDescriptorViewModelImpl<ImageDescriptorExercise>(
                    crashReporter, userRepository, exerciseRepository, context, player, ExpressionViewModelImpl(player),
                    appSettingsRepository, slowAudioPlaybackStrategy(), vibrator,
                )
            }
            // FILL_THE_GAP gets a user input view model, while FILL_THE_GAP_WITH_CARDS below gets
            // a YouTube player view model in that place.
            ExerciseType.FILL_THE_GAP -> BlanksViewModel(
                crashReporter, userRepository, FillTheGapModelFactory(), exerciseRepository, context, playerViewModel(),
                appSettingsRepository, userInputViewModel(), vibrator,
            )
            ExerciseType.FILL_THE_GAP_WITH_CARDS -> FillTheGapViewModel(
                crashReporter, userRepository, FillTheGapModelFactory(), exerciseRepository, context, playerViewModel(),
                appSettingsRepository, youTubePlayerViewModel(), vibrator,
            )
            // As with the picture types, one player is shared with the ExpressionViewModelImpl.
            // The speech recognizer and microphone permission requester are new for each view
            // model.
            ExerciseType.PRONUNCIATION -> playerViewModel().let { player ->
                PronunciationViewModelImpl(
                    crashReporter, userRepository, exerciseRepository, context, player, ExpressionViewModelImpl(player),
                    appSettingsRepository, AndroidSpeechRecognizerAdapter(component.application),
                    MicrophonePermissionRequester(component.application), slowAudioPlaybackStrategy(), component.user.analytics, vibrator,
                )
            }
        }
    }
}
