/*
 * Loads a lesson for the first non-null lesson arguments and the current user. For each lesson
 * that comes through, it updates and sends analytics, saves the current time and streak, runs the
 * streak and progress repositories, and publishes the lesson to currentLessonState. Failures go to
 * handleErrors, whose retry launches a fresh instance in viewModelScope, so loading starts over
 * from the arguments.
 */
package app.lesson.coroutines

import analytics.AnalyticsEvent
import analytics.EventKey
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.zip
import kotlinx.coroutines.launch

class GetLessonCoroutine(private val viewModel: LessonSharedViewModelImpl) {
    suspend fun run() {
        val lessonArguments = viewModel.lessonArgumentsFlow().filterNotNull().first()
        val user = viewModel.userRepository().getCurrentUser()
        val lessonFlow = viewModel.lessonRepository().getLesson(
            lessonId = lessonArguments.lessonId,
            lessonType = lessonArguments.lessonType,
            targetLanguage = user.targetLanguage,
            practiceLessonTypes = lessonArguments.practiceLessonType,
            lessonsUpdatedAt = lessonArguments.lessonsUpdatedAt,
            isOnlineMode = lessonArguments.assignmentId != null,
            expressionListType = lessonArguments.expressionListType
        )
        // When the state flow's first value is true, zip holds each lesson back until the player
        // reports a finish. Otherwise the single Unit lets only the first lesson through, because
        // zip ends with its shorter flow.
        val startFlow = if (viewModel.stateFlow().first()) {
            viewModel.audioPlayer().finishedFlow()
        } else {
            flowOf(Unit)
        }
        // On error, the retry starts loading the lesson again.
        viewModel.handleErrors(lessonFlow.zip(startFlow) { lesson, _ -> lesson }) {
            { _: Throwable -> viewModel.viewModelScope.launch { GetLessonCoroutine(viewModel).run() } }
        }
            .collectLatest { lesson ->
                viewModel.analytics().update(EventKey(AnalyticsEvent.Loaded::class, lessonArguments.lessonType)) { it.withLesson(lesson, user) }
                viewModel.analytics().update(EventKey(AnalyticsEvent.Action::class, lessonArguments.lessonType)) { it.withLesson(lesson, user) }
                viewModel.analytics().send(EventKey(AnalyticsEvent.Loaded::class, lesson.type))
                viewModel.appSettingsRepository().save(viewModel.clock().now(), lesson.streak?.currentStreak)
                viewModel.lessonStreakRepository().run()
                viewModel.progressRepository().run()
                viewModel.currentLessonState().value = lesson
            }
    }
}
