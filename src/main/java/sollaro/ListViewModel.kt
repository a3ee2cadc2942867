/*
 * Exposes the memory game's state as StateFlows for the view to collect, and takes back the view's
 * events: card taps, animation progress, vibration and stopping the audio.
 */
package sollaro

import audio.AudioInfo
import com.belriria.student.feature.dashboard.learning.exercise.memory.SollaRo
import feature.exercise.common.ExerciseViewModel
import kotlinx.coroutines.flow.StateFlow

/** The memory card game's screen (SollaRo). */
interface ListViewModel : ExerciseViewModel<SollaRo, AudioInfo> {
    /**
     * Keyed by card position, so a position holds one animation at a time.
     */
    val cardAnimationsByPosition: StateFlow<Map<Int, CardAnimation>>
    val memoryCards: StateFlow<List<MemoryCard>>
    val solutionItems: StateFlow<List<SolutionItem>>

    suspend fun vibrateFeedback(isCorrect: Boolean)
    fun markAnimationStarted(animation: CardAnimation)
    fun selectCardPosition(position: Int)
    fun clearAnimation(animation: CardAnimation)
    fun stopAudio()
}
