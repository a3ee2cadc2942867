package com.belriria.student.feature.onboarding.study_plan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.navigation.fragment.findNavController
import app.databinding.LoadingButtonBinding
import app.databinding.StudyPlanSummaryBinding
import auth.state.ButtonStyle
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryFragment.Companion.RECOMMENDED_LEVEL
import com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginType
import com.belriria.student.model.core.LessonType
import com.belriria.student.feature.billing.parent.ShopActivityMode
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination
import extensions.observe
import navigation.lessonIntent
import shop.shopIntent
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import onboarding.studyplan.StudyPlan
import onboarding.studyplan.StudyPlanAction
import onboarding.studyplan.StudyPlanState
import onboarding.studyplan.StudyPlanSummary
import onboarding.studyplan.StudyPlanViewModel
import thirdpartylogin.ThirdPartyLoginArgs

/**
 * The onboarding's study plan: its title, the level's header and summary, and the start button. Its
 * "lessonType" argument is the lesson the story intro led into, which it opens in the lesson player; when
 * that lesson ends the plan sets the level it recommends (a placement test's) and shows that level's info. Start
 * opens the sales offer (the shop's host), or goes home through the host (STUDY_PLAN_REQUEST_KEY), as the sales
 * offer does once closed; a user without an account is offered the sign-in sheet.
 */
class StudyPlanFragment : BaseFragment() {

    override lateinit var viewModel: StudyPlanViewModel

    /** The lesson the plan opened ended: a placement test's recommended level, or none. */
    private val lesson = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        viewModel.onLessonFinished(result.data?.takeIf { it.hasExtra(RECOMMENDED_LEVEL) }?.getIntExtra(RECOMMENDED_LEVEL, 0))
    }

    /** The sales page the plan opened closed: home, or the sign-in sheet. */
    private val sales = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { viewModel.onSalesClosed() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        (arguments?.getSerializable("lessonType") as LessonType?)?.let { viewModel.selectLessonType(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.study_plan, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = view.findViewById<TextView>(R.id.study_plan_title)!!
        val header = view.findViewById<TextView>(R.id.study_plan_header)!!
        val summary = DataBindingUtil.bind<StudyPlanSummaryBinding>(view.findViewById(R.id.study_plan_summary)!!)!!
        val button = DataBindingUtil.bind<LoadingButtonBinding>(view.findViewById(R.id.study_plan_start)!!)!!
        button.lifecycleOwner = viewLifecycleOwner
        button.setStyle(ButtonStyle.PRIMARY)
        button.setEnabled(true)
        button.setClickAction { viewModel.onStartStudyButtonClicked() }
        observe { viewModel.studyPlanTitle.filterNotNull().collect { title.setText(it.getTitleResId()) } }
        observe { viewModel.studyPlanHeader.collect { header.text = it.titleRes } }
        observe { viewModel.studyPlanContent.collect { content -> content.continueButton.resId?.let { button.setText(getString(it)) } } }
        observe {
            combine(viewModel.studyPlanTitle.filterNotNull(), viewModel.studyPlanFooter) { planTitle, footer ->
                StudyPlanState(planTitle.getTitleResId(), StudyPlan(listOf(StudyPlanSummary(null, R.string.study_plan_summary))), footer.targetLanguage)
            }.collect { summary.setStudyPlanState(it); summary.executePendingBindings() }
        }
        observe {
            viewModel.actions.collect { action ->
                when (action) {
                    StudyPlanAction.Home -> parentFragmentManager.setFragmentResult("STUDY_PLAN_REQUEST_KEY", bundleOf("STUDY_PLAN_HOME" to true))
                    StudyPlanAction.Onboarding -> findNavController().navigate(
                        R.id.thirdPartyLoginFragment, ThirdPartyLoginArgs(ThirdPartyLoginType.StudyPlan).toBundle(),
                    )
                    is StudyPlanAction.OpenLesson -> lesson.launch(lessonIntent(requireContext(), action.arguments))
                    is StudyPlanAction.OpenPlacementTest -> lesson.launch(lessonIntent(requireContext(), action.arguments))
                    is StudyPlanAction.Sales ->
                        sales.launch(shopIntent(requireContext(), ShopActivityStartDestination.Sales(action.salesMode), ShopActivityMode.ONBOARDING))
                    else -> Unit
                }
            }
        }
    }
}
