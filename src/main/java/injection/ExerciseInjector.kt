/*
 * The exercise area's injector. Every BaseExerciseFragment is claimed. It first gets the lesson
 * activity's shared view model, then the exercise view model for its type from ExerciseGraph, cast
 * to the fragment's class. The flash card screens are handled separately, with view models built
 * here. viewModel(target) calls the factory only when the fragment's store has no view model, so
 * the graph's new players and repositories are made once per store, not on every injection.
 */
package injection

import app.elviren.ElviRenFragment
import app.elviren.ElviRenViewModelImpl
import app.imagedescriptor.ImageDescriptorViewModelImpl
import app.zalrovo.ZalroVoViewModelImpl
import briviria.BriviRiaFragment
import briviria.BriviRiaViewModelImpl
import calrorel.CalroRelFragment
import calrorel.viewmodel.CalroRelViewModelImpl
import com.belriria.student.feature.dashboard.learning.exercise.common.BaseExerciseFragment
import com.belriria.student.feature.dashboard.learning.exercise.drag_and_drop.DragAndDropFragment
import com.belriria.student.feature.dashboard.learning.exercise.drag_and_drop.DragAndDropViewModelImpl
import com.belriria.student.feature.dashboard.learning.exercise.image_descriptor.ImageDescriptorFragment
import com.belriria.student.feature.dashboard.learning.exercise.image_descriptor.WhatIsOnThePictureFragment
import com.belriria.student.feature.dashboard.learning.exercise.memory.SollaRoFragment
import com.belriria.student.feature.dashboard.learning.exercise.ralrivan.MatchThePairsFragment
import com.belriria.student.feature.dashboard.learning.exercise.word_puzzle.ZalroVoFragment
import com.belriria.student.model.learning.exercise.ImageDescriptorExercise
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardFragment
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardsPagerFragment
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardsPagerViewModelImpl
import com.bumptech.glide.Glide
import expression.ExpressionViewModelImpl
import flashcard.FlashCardViewModelImpl
import com.belriria.student.feature.dashboard.learning.exercise.fill_the_gap.FillTheGapFragment
import exercise.ExerciseLogger
import exercise.blanks.BlanksFragment
import fillthegap.FillTheGapContextProvider
import fillthegap.FillTheGapViewModel
import exercise.blanks.BlanksViewModel
import model.ExerciseType
import pronunciation.PronunciationFragment
import pronunciation.PronunciationViewModelImpl
import ralrivan.MatchThePairsViewModelImpl
import singlechoice.SingleChoiceFragment
import singlechoice.SingleChoiceViewModelImpl
import sollaro.SollaRoViewModelImpl

/** Fills the exercise screens: the view model of their exercise type, the lesson player's shared view model. */
fun ApplicationComponent.exerciseInjector(): (Any) -> Boolean = { target ->
    if (target is BaseExerciseFragment<*>) {
        // Set for every exercise fragment, including one the when below does not list. The view
        // model is keyed on the activity, so all of a lesson's exercise fragments get the same
        // instance.
        target.sharedViewModel = lesson.lessonSharedViewModel(target.requireActivity())
        // The when is a statement with no else. A BaseExerciseFragment subclass not listed here
        // gets only the shared view model, and the injector still returns true.
        when (target) {
            is BriviRiaFragment -> target.viewModel = viewModel(target) { exerciseOf(ExerciseType.PICK_ONE_ANSWER) as BriviRiaViewModelImpl }
            is CalroRelFragment -> target.viewModel = viewModel(target) { exerciseOf(ExerciseType.TAP_ON_PICTURE) as CalroRelViewModelImpl }
            is ElviRenFragment -> target.viewModel = viewModel(target) { exerciseOf(ExerciseType.VIDEO_QUESTION) as ElviRenViewModelImpl }
            is ZalroVoFragment -> target.viewModel = viewModel(target) { exerciseOf(ExerciseType.BUILD_A_WORD) as ZalroVoViewModelImpl }
            is MatchThePairsFragment ->
                target.viewModel = viewModel(target) { exerciseOf(ExerciseType.MATCH_THE_PAIRS) as MatchThePairsViewModelImpl }
            is SollaRoFragment -> target.viewModel = viewModel(target) { exerciseOf(ExerciseType.MEMORY) as SollaRoViewModelImpl }
            is SingleChoiceFragment -> target.viewModel = viewModel(target) { exerciseOf(ExerciseType.SINGLE_CHOICE) as SingleChoiceViewModelImpl }
            is DragAndDropFragment -> target.viewModel = viewModel(target) { exerciseOf(ExerciseType.DRAG_AND_DROP) as DragAndDropViewModelImpl }
            is BlanksFragment -> target.viewModel = viewModel(target) { exerciseOf(ExerciseType.FILL_THE_GAP) as BlanksViewModel }
            is FillTheGapFragment -> {
                // Only this fragment also gets a logger and a context provider. Both are assigned
                // outside the factory, so they are new on each injection.
                target.viewModel = viewModel(target) { exerciseOf(ExerciseType.FILL_THE_GAP_WITH_CARDS) as FillTheGapViewModel }
                target.exerciseLogger = ExerciseLogger()
                target.fillTheGapContextProvider = FillTheGapContextProvider()
            }
            is PronunciationFragment -> target.viewModel = viewModel(target) { exerciseOf(ExerciseType.PRONUNCIATION) as PronunciationViewModelImpl }
            is WhatIsOnThePictureFragment -> target.viewModel = viewModel(target) {
                // The cast to the generic class is unchecked. For this type the graph builds
                // ImageDescriptorViewModelImpl<ImageDescriptorExercise>.
                @Suppress("UNCHECKED_CAST")
                exerciseOf(ExerciseType.WHAT_IS_ON_THE_PICTURE) as ImageDescriptorViewModelImpl<ImageDescriptorExercise>
            }
        }
        // Checked outside the when, so any ImageDescriptorFragment gets a Glide request manager.
        // It is bound to the application context, so its loads do not follow the fragment's
        // lifecycle.
        if (target is ImageDescriptorFragment) target.requestManager = Glide.with(application)
        true
    } else when (target) {
        is FlashCardsPagerFragment -> {
            // Gets a new audio player of its own and the learn graph's single expression
            // repository.
            target.viewModel = viewModel(target) { FlashCardsPagerViewModelImpl(crashReporter, user.userRepository, exercise.audioPlayer(), exercise.vibrator, learn.expressionRepository) }
            true
        }
        is FlashCardFragment -> {
            target.viewModel = viewModel(target) {
                // One player view model is shared with the ExpressionViewModelImpl. The
                // audioPlayer() passed last is a further, separate MediaAudioPlayer.
                val player = exercise.playerViewModel()
                FlashCardViewModelImpl(
                    crashReporter, user.userRepository, player, ExpressionViewModelImpl(player), user.appSettingsRepository,
                    exercise.slowAudioPlaybackStrategy(), user.userSettingsRepository, exercise.audioPlayer(),
                )
            }
            true
        }
        else -> false
    }
}

/**
 * Each call builds a new view model. The callers above call it only from inside
 * viewModel(target)'s factory.
 */
private fun ApplicationComponent.exerciseOf(type: ExerciseType) = exercise.exerciseViewModel(type)
