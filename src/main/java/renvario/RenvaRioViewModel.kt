/*
 * Exposes the lesson progress being shown and a stream of show/hide actions for it.
 */
package renvario

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import notification.LessonProgress

interface RenvaRioViewModel {
    val renvaRio: StateFlow<LessonProgress?>
    val renvaRioActions: Flow<StreakAction>
    fun showNotification(notification: LessonProgress)
}
