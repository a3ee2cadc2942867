/*
 * Turns each action from the fragment's view model into work on that fragment: stage changes
 * navigate to a new destination carrying the new stage, and lesson actions hand the lesson type to
 * the shared view model.
 */
package app.elmenia

import androidx.navigation.fragment.findNavController
import app.navigation.safeNavigate
import app.onboarding.StageToStateMapper
import com.belriria.student.feature.onboarding.story_intro.ElmeNiaFragment
import kotlinx.coroutines.flow.collectLatest

internal class ActionsCollector(
    private val fragment: ElmeNiaFragment,
) {
    suspend fun collectActions() {
        fragment.viewModel.actions.collectLatest { action ->
            when (action) {
                is ElmeNiaAction.StageChanged -> {
                    // Shared state is mapped from the stage in this fragment's own arguments, not
                    // from action.stage, before navigating away.
                    fragment.sharedViewModel.setSharedState(StageToStateMapper.map(fragment.navArgs.stage))
                    fragment.findNavController().safeNavigate(
                        ElmeNiaNavDirections(action.stage)
                    )
                }
                is ElmeNiaAction.LessonNavigation -> {
                    fragment.sharedViewModel.setSharedState(StageToStateMapper.map(fragment.navArgs.stage))
                    fragment.sharedViewModel.navigateToLesson(action.lessonType)
                }
            }
        }
    }
}
