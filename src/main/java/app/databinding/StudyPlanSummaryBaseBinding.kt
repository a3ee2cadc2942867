/*
 * Stands in for generated code: the base binding of layout study_plan_summary (the study plan's title and its
 * summary for the target language).
 */
package app.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.google.android.material.imageview.ShapeableImageView
import onboarding.studyplan.StudyPlanState

abstract class StudyPlanSummaryBaseBinding(
    component: DataBindingComponent?,
    root: View,
    @JvmField val sentenceList: View,
    @JvmField val summaryImage: ShapeableImageView,
    @JvmField val sentenceListItem: TextView,
    @JvmField val sentenceListContainer: TextView,
    @JvmField val line: View,
) : ViewDataBinding(component, root, 0) {
    @JvmField protected var state: StudyPlanState? = null

    abstract fun setStudyPlanState(variable: StudyPlanState?)
}
