/*
 * Keeps the view model's current-level and level-info state in step with the level info stream.
 * After each update it tells observers through an action.
 */
package onboarding.studyplan

import app.feature.languagechooser.ScreenCallback1
import kotlinx.coroutines.flow.collectLatest
import level.CurrentLevelMapper

internal suspend fun StudyPlanViewModelImpl.currentLevelInfoCoroutine() {
    processErrors(auth.observeLevelInfo()) {
        ScreenCallback1(this@currentLevelInfoCoroutine, 8).invoke(this)
    }
        .collectLatest {
            val currentLevel = auth.getCurrentUser().currentLevel
            currentLevelState.value = CurrentLevelMapper.fromLevel(currentLevel)
            levelInfoState.value = it
            // Sent only after both states are set, so observers read matching values.
            actions.send(StudyPlanAction.LevelUpdated)
        }
}
