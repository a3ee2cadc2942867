/*
 * Sets up the Practice tab's screens: each case assigns the target's view model, and sometimes a
 * factory, and returns true, while unmatched objects return false untouched. Only the
 * expression-list pair shares a view model, through practice.expressionList. Every other screen
 * gets one scoped to itself, built from the user and learn graphs.
 */
package injection

import com.belriria.student.feature.dashboard.practice.expression_list.ExpressionListFragment
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListActivity
import com.belriria.student.feature.dashboard.practice.practice_expressions.PracticeExpressionsFragment
import com.belriria.student.feature.dashboard.practice.PracticeFragment
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsFragment
import com.belriria.student.feature.dashboard.practice.search_lessons.SearchLessonsFragment
import app.search.lessons.SearchLessonsViewModelImpl
import config.AuthFlavor
import paging.PagerImpl
import practice.PracticePagerFragmentFactory
import practice.PracticeViewModel
import practice.lessons.PracticeLessonsViewModelImpl
import search.lessons.paging.SearchLessonsPagingSource
import practice.expressions.PracticeExpressionsViewModel

/** Fills the Practice tab's screens: the vocabulary page, the lesson lists, the search and the expression lists. */
fun ApplicationComponent.practiceInjector(): (Any) -> Boolean = { target ->
    when (target) {
        is ExpressionListActivity -> {
            // The activity and its fragment both pass the activity as owner, so
            // practice.expressionList gives them the same list view model.
            target.viewModel = practice.expressionList(target)
            true
        }
        is ExpressionListFragment -> {
            target.viewModel = practice.expressionList(target.requireActivity())
            true
        }
        is PracticeExpressionsFragment -> {
            // AuthFlavor.STANDARD is passed as a constant for every PracticeExpressionsViewModel
            // built here.
            target.viewModel = viewModel(target) {
                PracticeExpressionsViewModel(
                    crashReporter, user.userRepository, learn.dateTimeProvider, learn.learningTimer, AuthFlavor.STANDARD,
                    learn.expressionRepository, user.userSettingsRepository, user.analytics,
                )
            }
            true
        }
        is PracticeFragment -> {
            target.practicePagerFragmentFactory = PracticePagerFragmentFactory()
            target.viewModel = viewModel(target) { PracticeViewModel(crashReporter, user.userRepository) }
            true
        }
        is PracticeLessonsFragment -> {
            // This receives user.eventBus, the same lazily built AppEventBus instance that
            // UserGraph hands to the other screens.
            target.viewModel = viewModel(target) {
                PracticeLessonsViewModelImpl(
                    crashReporter, user.userRepository, learn.dateTimeProvider, learn.contentRepository, user.eventBus, user.analytics,
                )
            }
            true
        }
        is SearchLessonsFragment -> {
            // The pager and its paging source over the content repository are created inside the
            // factory lambda, so each view model the lambda builds owns a pager of its own.
            target.viewModel = viewModel(target) {
                SearchLessonsViewModelImpl(
                    crashReporter, user.userRepository, user.analytics, learn.learningTimer,
                    PagerImpl(SearchLessonsPagingSource(learn.contentRepository)),
                )
            }
            true
        }
        else -> false
    }
}
