/*
 * Sets the given lesson intro setting to true by collecting the updateSetting flow against the
 * user settings repository. Errors go to handleErrors, whose retry launches a new instance with
 * the same intro type.
 */
package app.lesson.coroutines

import androidx.lifecycle.viewModelScope
import usersettings.LessonIntroType
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import settingsupdate.updateSetting

class UpdateLessonIntroFinishedCoroutine(
    private val viewModel: LessonSharedViewModelImpl,
    private val lessonIntro: LessonIntroType
) {
    suspend fun run() {
        // On error, the retry starts the update again.
        viewModel.handleErrors(updateSetting(lessonIntro, true, viewModel.userSettingsRepository())) {
            { _: Throwable -> viewModel.viewModelScope.launch { UpdateLessonIntroFinishedCoroutine(viewModel, lessonIntro).run() } }
        }.collect()
    }
}
