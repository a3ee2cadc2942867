package handlers

import eventbus.EventBusEvent
import practice.lessons.PracticeLessonsViewModelImpl

/** The practice list's answer to a level change elsewhere (the level chooser): placeholders, then a reload. */
class LevelChangedHandler(
    private val viewModel: PracticeLessonsViewModelImpl,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (EventBusEvent.LevelChanged) -> Unit {
    override suspend fun invoke(event: EventBusEvent.LevelChanged) {
        viewModel.onStop()
        viewModel.onStart()
    }
}
