package onboarding.studyplan

import base.BaseView
import com.belriria.student.model.core.LessonType
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel

/**
 * Screen state for the study-plan step. LevelUpdated arrives only after the level state values
 * have been set.
 */
interface StudyPlanViewModel: BaseView, MviViewModel<StudyPlanAction> {
    val currentLevelInfo: StateFlow<CurrentLevelInfo?>
    fun clearErrors()

    fun refreshLevel()

    val studyPlanContent: StateFlow<StudyPlanContent>

    fun isLoading(): StateFlow<Boolean>

    fun hideLoading()
    fun showLoading()

    /**
     * Null is accepted as well as a string resource id.
     */
    fun setTitleResId(titleResId: Int?)

    val sales: StateFlow<SalesState?>

    val studyPlanTitle: StateFlow<StudyPlanTitle?>

    fun onContinue()

    fun selectLessonType(lessonType: LessonType)
}
