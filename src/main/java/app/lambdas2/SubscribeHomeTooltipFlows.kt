package app.lambdas2

import com.belriria.student.feature.dashboard.learn.LearnViewModelImpl
import flows.FlowVariant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import lesson.LessonItem
import state.LearnState

/**
 * Counts a user engagement item show once the content skeleton has lessons,
 * lessons progress exists and the level content is laid out.
 */
class SubscribeHomeTooltipFlows(
    private val viewModel: LearnViewModelImpl,
) {
    suspend fun run() {
        // combine emits only after all four sources have emitted at least once; after that, any
        // new value from any source re-runs the combiner with the latest of each.
        combine(
            FlowVariant(viewModel.observeLearnState(), 2),
            FlowVariant(viewModel.contentSkeleton, 2),
            MappedFlow(viewModel.lessonsProgress).distinctUntilChanged(),
            viewModel.isLevelContentLaidOut,
        ) { learnState: LearnState, level: List<LessonItem>, hasLessons: Boolean, laidOut: Boolean ->
            TooltipVisibilityCombiner()(learnState, level, hasLessons, laidOut)
        }.filter { it }
            .collectLatest {
                // A new true cancels a count still suspended in the previous call, so back-to-back
                // triggers count once. The argument is ignored.
                TooltipCountUpdater(viewModel)(true)
            }
    }

    /**
     * True when the skeleton has lessons and both flags are set.
     */
    class TooltipVisibilityCombiner {
        /**
         * state does not affect the result; only a non-empty level and both flags do.
         */
        operator fun invoke(
            state: LearnState,
            level: List<LessonItem>,
            hasLayout: Boolean,
            isLaidOut: Boolean,
        ): Boolean = level.isNotEmpty() && hasLayout && isLaidOut
    }

    /**
     * Calls countUserEngagementItemsShow with the progress count and the next lesson index.
     */
    class TooltipCountUpdater(private val viewModel: LearnViewModelImpl) {
        suspend operator fun invoke(ignored: Boolean) {
            // Null when the flow completes without emitting; that null is passed on to the count.
            val nextLesson = viewModel.nextLessonToContinueWithIndex.firstOrNull()
            // Suspends until a state is emitted; throws NoSuchElementException if the flow
            // completes empty.
            val state: LearnState = FlowVariant(viewModel.observeLearnState(), 2).first()
            viewModel.userEngagementController.countUserEngagementItemsShow(
                state.content?.progress?.count ?: 0,
                nextLesson
            )
        }
    }

    /**
     * Emits whether each map is non-empty.
     */
    class MappedFlow(private val flow: Flow<Map<*, *>>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            flow.collect(object : FlowCollector<Map<*, *>> {
                override suspend fun emit(value: Map<*, *>) {
                    // An empty map maps to false. Downstream distinctUntilChanged drops repeats,
                    // so only a change re-triggers combine.
                    collector.emit(!value.isEmpty())
                }
            })
        }
    }
}
