/*
 * Defines the contract the study plan screen binds to. It exposes state flows for header, footer,
 * content, animation and title, plus callbacks for lessons, sales, loading and starting study.
 */
package onboarding.studyplan

import base.BaseView
import com.belriria.student.model.core.LessonType
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel

interface StudyPlanViewModel: BaseView, MviViewModel<StudyPlanAction> {
    val studyPlanHeader: StateFlow<StudyPlanHeader>
    override fun clearErrors()

    val studyPlanFooter: StateFlow<StudyPlanFooter>

    val studyPlanContent: StateFlow<StudyPlanContent>

    val isAnimationFinished: StateFlow<Boolean>

    fun hideLoading()
    fun showLoading()

    fun onLessonFinished(titleResId: Int?)

    fun onSalesClosed()

    /**
     * May hold null until a title is set.
     */
    val studyPlanTitle: StateFlow<StudyPlanTitle?>

    fun onStartStudyButtonClicked()

    fun selectLessonType(lessonType: LessonType)
}
