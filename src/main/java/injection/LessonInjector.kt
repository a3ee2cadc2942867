/*
 * Sets up each lesson-player screen it is handed by filling the target's fields and returning
 * true, or returns false for any other object and leaves it untouched. The activity and several
 * fragments get their view model from lesson.lessonSharedViewModel with the activity as owner.
 * That shared owner is how the intro, exercise, exit dialog, DrariRiaFragment and flash-card sheet
 * reach the player state. The conversation, debug, summary, progress and streak screens instead
 * get view models scoped to themselves. The fragment cases call requireActivity(), so they must
 * run while the fragment is attached, or it throws IllegalStateException.
 */
package injection

import animation.AnimationRunner
import app.lesson.coroutines.LessonSharedViewModelImpl
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.DrariRiaFragment
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.conversation_speed.ConversationSpeedFragment
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.conversation_guide.ConversationGuideFragment
import com.belriria.student.feature.dashboard.learning.flash_card.bottomsheet.FlashCardBottomSheetFragment
import factory.FlashCardFragmentFactory
import com.belriria.student.feature.debug.lessons.DebugLessonsFragment
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import com.belriria.student.feature.dashboard.learning.lesson.exercise.LessonExerciseFragment
import com.belriria.student.feature.dashboard.learning.lesson.exit.LessonExitChoiceDialog
import com.belriria.student.feature.dashboard.learning.lesson.intro.LessonIntroFragment
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryFragment
import com.belriria.student.feature.dashboard.learning.lesson.user_progress.UserProgressSummaryFragment
import app.lambdas.UserProgressSummaryViewModelImpl
import keyboard.KeyboardManager
import lessonresult.streak.LessonResultStreakFragment
import renvario.RenvaRioViewModelImpl
import theme.ThemeManager

/** Fills the lesson player's screens: the host shares its view model with the screens inside it. */
fun ApplicationComponent.lessonInjector(): (Any) -> Boolean = { target ->
    when (target) {
        is LessonActivity -> {
            // The activity passes itself as owner, and the fragments below pass requireActivity(),
            // which is this same activity, so all of them ask for the player view model from one
            // owner.
            target.viewModel = lesson.lessonSharedViewModel(target)
            target.themeManager = ThemeManager()
            target.keyboardManager = KeyboardManager()
            target.analyticsTracker = user.analytics
            target.dateTimeProvider = learn.dateTimeProvider
            target.animationRunner = AnimationRunner()
            true
        }
        is LessonIntroFragment -> {
            target.viewModel = lesson.lessonSharedViewModel(target.requireActivity())
            target.userRepository = user.userRepository
            target.userSettingsRepository = user.userSettingsRepository
            true
        }
        is LessonExerciseFragment -> {
            target.viewModel = lesson.lessonSharedViewModel(target.requireActivity())
            target.exerciseRepository = exercise.exerciseRepository
            target.dateTimeProvider = learn.dateTimeProvider
            // The banner view model is scoped to the fragment, not the activity, so each exercise
            // fragment gets its own while still sharing the player.
            target.banner = viewModel(target) { RenvaRioViewModelImpl(crashReporter, user.userRepository) }
            true
        }
        is LessonExitChoiceDialog -> {
            target.viewModel = lesson.lessonSharedViewModel(target.requireActivity())
            true
        }
        is DrariRiaFragment -> {
            // The shared player does two jobs here: it is this menu's adapter factory and the
            // source of the current lesson.
            val player = lesson.lessonSharedViewModel(target.requireActivity())
            target.adapterFactory = player
            // This must be assigned before the next statement, which binds
            // target.viewModel::setLesson to this instance. That statement calls setLesson only
            // when player is a LessonSharedViewModelImpl and its current state holds a non-null
            // value; otherwise the lesson is never set.
            target.viewModel = lesson.drariRiaViewModel(target.requireActivity())
            (player as? LessonSharedViewModelImpl)?.currentLessonState()?.value?.let(target.viewModel::setLesson)
            true
        }
        is FlashCardBottomSheetFragment -> {
            // In a lesson the player's (a dismissed card skips the exercise); elsewhere the host's own, with no lesson.
            target.viewModel = lesson.lessonSharedViewModel(target.requireActivity())
            target.flashCardFragmentFactory = FlashCardFragmentFactory()
            true
        }
        is ConversationGuideFragment -> {
            target.viewModel = viewModel(target) { lesson.createConversationGuideViewModel() }
            true
        }
        is ConversationSpeedFragment -> {
            target.viewModel = viewModel(target) { lesson.createConversationSpeedViewModel() }
            true
        }
        is DebugLessonsFragment -> {
            target.viewModel = viewModel(target) { lesson.createDebugLessonsViewModel() }
            true
        }
        is LessonResultSummaryFragment -> {
            target.viewModel = viewModel(target) { lesson.createLessonResultSummaryViewModel() }
            true
        }
        is UserProgressSummaryFragment -> {
            // get() must return a UserProgressSummaryViewModelImpl, or the cast throws
            // ClassCastException.
            target.viewModel = viewModel(target) { lesson.userProgressSummaryFactory.get() as UserProgressSummaryViewModelImpl }
            target.userRepository = user.userRepository
            true
        }
        is LessonResultStreakFragment -> {
            target.viewModel = viewModel(target) { lesson.createLessonResultStreakViewModel() }
            target.userSettingsRepository = user.userSettingsRepository
            true
        }
        else -> false
    }
}
