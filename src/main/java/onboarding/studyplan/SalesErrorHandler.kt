/*
 * An error handler that returns false for every throwable and never emits to the collector.
 */
package onboarding.studyplan

import kotlinx.coroutines.flow.FlowCollector

class SalesErrorHandler : suspend (FlowCollector<Any?>, Throwable) -> Boolean {
    override suspend fun invoke(collector: FlowCollector<Any?>, throwable: Throwable): Boolean {
        return false
    }
}
