/*
 * Drives the onboarding story screen: setStage stores the stage, and each continue click either
 * advances through FIRST, SECOND and THIRD or requests a lesson. Advancing never changes the
 * stored stage itself; it sends a StageChanged action for the collector to navigate with. The
 * stage after THIRD depends on the user's level and the saved lesson type.
 */
package app.elmenia

import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import crash.CrashReporter
import level.CurrentLevelMapper
import action.ActionChannel
import action.ActionChannels
import settings.AppSettingsRepository
import com.belriria.student.feature.onboarding.story_intro.ElmeNiaStage
import com.belriria.student.model.core.LessonType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import user.repository.UserRepository

class ElmeNiaViewModel(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val appSettingsRepository: AppSettingsRepository,
) : BaseViewModel(crashlytics, userRepository), ElmeNiaView {

    private val _stage: MutableStateFlow<ElmeNiaStage?> = MutableStateFlow(null)
    override val stage: StateFlow<ElmeNiaStage?> = _stage.asStateFlow()

    override val actions : ActionChannel<ElmeNiaAction> = ActionChannels.create(viewModel = this)

    override fun onContinueButtonClicked() {
        viewModelScope.launch {
            val currentLevel = userRepository.getCurrentUser().currentLevel
            // Suspends until setStage has supplied a non-null stage, so an early click waits
            // instead of failing.
            val currentStory = stage.filterNotNull().first()
            when (currentStory) {
                ElmeNiaStage.FIRST -> emitStage(ElmeNiaStage.SECOND)
                ElmeNiaStage.SECOND -> emitStage(ElmeNiaStage.THIRD)
                // The level is read on every click but used only on this branch.
                ElmeNiaStage.THIRD -> emitStage(currentLevel.resolveLastStage())
                ElmeNiaStage.KIDS_LAST_PAGE, ElmeNiaStage.ONBOARDING_LESSON ->
                    actions.send(ElmeNiaAction.LessonNavigation(LessonType.ONBOARDING_LESSON))
                ElmeNiaStage.PLACEMENT_TEST ->
                    actions.send(ElmeNiaAction.LessonNavigation(LessonType.PLACEMENT_TEST))
            }
        }
    }

    private fun emitStage(stage: ElmeNiaStage) {
        actions.send(ElmeNiaAction.StageChanged(stage))
    }

    /**
     * For example, a level that CurrentLevelMapper maps to LEVEL_MINUS_1 ends on the kids page;
     * otherwise the first lesson type from settings decides, with PLACEMENT_TEST giving the test
     * stage and any other type the onboarding lesson.
     */
    private suspend fun Int.resolveLastStage(): ElmeNiaStage {
        if (CurrentLevelMapper.fromLevel(this) == CurrentLevelMapper.LEVEL_MINUS_1) {
            return ElmeNiaStage.KIDS_LAST_PAGE
        }

        return appSettingsRepository.observeLessonType().first()
            .toElmeNiaStage()
    }

    private fun LessonType.toElmeNiaStage() = when (this) {
        LessonType.PLACEMENT_TEST -> ElmeNiaStage.PLACEMENT_TEST
        else -> ElmeNiaStage.ONBOARDING_LESSON
    }

    override fun setStage(stage: ElmeNiaStage) {
        _stage.value = stage
    }
}
