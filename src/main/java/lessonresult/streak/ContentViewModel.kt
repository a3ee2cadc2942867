/*
 * Exposes the streak result screen's state as StateFlows for the binding to observe. It takes the
 * screen's clicks and the ends of its reveal and fine-print animations as callbacks. The
 * implementing view model holds all the state, and the view only reports events.
 */
package lessonresult.streak

import kotlinx.coroutines.flow.StateFlow
import streakui.AnimationState
import streakui.StatusItem

/** The lesson result's streak screen as its binding (ContentRevealBinding) reads it; LessonResultStreakViewModelImpl is it. */
interface ContentViewModel {
    val finePrintText: StateFlow<String?>
    val animationState: StateFlow<AnimationState>
    val isFinished: StateFlow<Boolean>
    val isCompleted: StateFlow<Boolean>
    val optionsVisible: StateFlow<Boolean>
    val repetitionCount: StateFlow<Int>
    val titleText: StateFlow<String?>
    val milestoneStatus: StateFlow<StatusItem?>

    fun onImageButtonClicked()
    fun onOptionsClicked()
    fun onButtonClicked()
    fun onContentRevealAnimationFinished()
    fun onFinePrintAnimationFinished()
}
