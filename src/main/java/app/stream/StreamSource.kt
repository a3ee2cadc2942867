/*
 * Declares a source that exposes learning-timer progress, visibility, state and status as
 * coroutine flows, four of them as StateFlow values readers can query directly.
 */
package app.stream

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface StreamSource {
    fun watchProgress(): Flow<LearningTime>
    fun watchStates(): StateFlow<TimerVisibility>
    fun watchResults(): StateFlow<LearningTimerState>
    fun watchErrors(): StateFlow<LearningTimerStatus>
    fun watchUpdates(): StateFlow<LearningTime>
    /**
     * Unlike the StateFlow methods, these plain Flow types promise no current value to read.
     */
    fun events(): Flow<LearningTime>
    fun start(): Flow<LearningTime>
    fun watchCompletion(): Flow<LearningTime>
}
