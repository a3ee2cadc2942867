/*
 * Keeps the fragment's button label in step with the view model's stage, skipping the initial
 * null.
 */
package app.elmenia

import com.belriria.student.R
import com.belriria.student.feature.onboarding.story_intro.ElmeNiaFragment
import com.belriria.student.feature.onboarding.story_intro.ElmeNiaStage
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

internal class StageCollector(
    private val fragment: ElmeNiaFragment,
) {
    suspend fun collectStage() {
        fragment.viewModel.stage.filterNotNull().collectLatest { stage ->
            fragment.binding.loadingButton.setText(
                fragment.requireContext().getString(
                    when (stage) {
                        // ONBOARDING_LESSON and PLACEMENT_TEST show the start label; every other
                        // stage, KIDS_LAST_PAGE included, shows the continue label.
                        ElmeNiaStage.ONBOARDING_LESSON,
                        ElmeNiaStage.PLACEMENT_TEST -> R.string.start_lesson
                        else -> R.string.continue_intro
                    }
                )
            )
        }
    }
}
