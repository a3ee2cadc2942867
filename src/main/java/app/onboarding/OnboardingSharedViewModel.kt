package app.onboarding

import androidx.lifecycle.ViewModel
import com.belriria.student.feature.onboarding.story_intro.ElmeNiaStage
import com.belriria.student.model.core.LessonType
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

/** Where the story intro is: its page, counted from 1, of [pageCount]. */
data class OnboardingSharedState(val page: Int, val pageCount: Int = ElmeNiaStage.THIRD.ordinal + 2)

/** The onboarding state its pages share with the host: the story intro's page, and the lesson it leads into. */
class OnboardingSharedViewModel : ViewModel() {
    private val _sharedState = MutableStateFlow<OnboardingSharedState?>(null)
    val sharedState: StateFlow<OnboardingSharedState?> = _sharedState.asStateFlow()

    private val lessons = Channel<LessonType>(Channel.BUFFERED)
    /** The lesson the story intro leads into, for the host to open. */
    val lessonNavigation: Flow<LessonType> = lessons.receiveAsFlow()

    fun setSharedState(state: OnboardingSharedState) {
        _sharedState.value = state
    }

    fun navigateToLesson(lessonType: LessonType) {
        lessons.trySend(lessonType)
    }
}

/** The shared state of a story-intro page: the three story pages are pages 1 to 3, its last page (any kind) page 4. */
object StageToStateMapper {
    fun map(stage: ElmeNiaStage): OnboardingSharedState = OnboardingSharedState(minOf(stage.ordinal, ElmeNiaStage.THIRD.ordinal + 1) + 1)
}
