/*
 * Collects a flow of lesson-item batches into the view model's accumulated content state and
 * restarts the collection when it fails. Each batch goes through PracticeTypeUpdater, which may
 * set the empty-list state before appending the batch. Errors are passed through the view model's
 * withErrorHandler to LevelContentsErrorHandler, which launches a fresh collector in
 * viewModelScope.
 */
package app.search.lessons

import learn.EmptyContentType as EmptyListContentType
import lesson.LessonItem as LevelContent
import app.stream.StreamSource
import androidx.lifecycle.viewModelScope
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class LevelContentsCollector(
    private val viewModel: SearchLessonsViewModelImpl,
    private val levelContents: Flow<List<LevelContent>>
) {
    suspend fun collect() {
        val updater = PracticeTypeUpdater(viewModel)
        // collect() suspends until the upstream completes; onEach hands each batch to the updater
        // before passing it on.
        viewModel.withErrorHandler(levelContents.onEach { updater.emit(it) }) { error ->
            LevelContentsErrorHandler(viewModel, levelContents).handle(error)
        }.collect()
    }

    private class PracticeTypeUpdater(
        private val viewModel: SearchLessonsViewModelImpl
    ) : FlowCollector<List<LevelContent>> {
        override suspend fun emit(contents: List<LevelContent>) {
            // Nothing collected so far and nothing received: show the empty state for the current lesson type.
            if (viewModel.levelContentOf(viewModel).value.isEmpty() && contents.isEmpty()) {
                val state = viewModel.emptyListContentTypeOf(viewModel)

                // Suspends until the practice lesson type is non-null, then maps grammar and
                // conversation to their empty-list states.
                state.value = when (viewModel.getPracticeLessonType().filterNotNull().first()) {
                    PracticeLessonsType.GRAMMAR -> EmptyListContentType.Grammar
                    PracticeLessonsType.CONVERSATION -> EmptyListContentType.Conversation
                }
            }

            // Appends the received contents to the ones collected so far.
            viewModel.levelContentOf(viewModel).update { it + contents }
        }
    }

    class LevelContentsErrorHandler(
        private val viewModel: SearchLessonsViewModelImpl,
        private val levelContents: Flow<List<LevelContent>>
    ) {
        // Restarts the subscription after an error.
        suspend fun handle(error: Throwable) {
            // The new collector runs in its own coroutine, so handle returns without waiting.
            // Contents collected so far are not cleared, so the restarted flow's batches are
            // appended to them.
            viewModel.viewModelScope.launch {
                val collector = LevelContentsCollector(viewModel, levelContents)

                collector.collect()
            }
        }
    }
}
