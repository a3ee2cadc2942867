/*
 * Contract for the story screen: exposes the current stage, which is null until set, and takes
 * button clicks.
 */
package app.elmenia

import base.BaseView
import mvi.MviViewModel
import com.belriria.student.feature.onboarding.story_intro.ElmeNiaStage
import kotlinx.coroutines.flow.StateFlow

interface ElmeNiaView : BaseView, MviViewModel<ElmeNiaAction> {

    val stage: StateFlow<ElmeNiaStage?>

    fun onContinueButtonClicked()
    fun setStage(stage: ElmeNiaStage)
}
