package lessonresult.streak

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.ContentRevealBinding
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.belriria.student.feature.dashboard.learning.lesson.streak.calendar.StreakCalendarFragment
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import com.belriria.student.model.billing.sales.SalesMode
import extensions.observe
import kotlinx.coroutines.launch
import shop.openShop
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination
import usersettings.LessonIntroType
import usersettings.UserSettingsRepository

/**
 * The streak a finished lesson earned (argument [ARG_STREAK]), after its result summary: the days count up to
 * the current streak, the milestone reached lights up; its button shows more, then goes on: the streak intro
 * or the widget intro while not yet shown, then the offer ([ARG_SALES_MODE]), if any.
 */
class LessonResultStreakFragment : BaseFragment() {
    override lateinit var viewModel: LessonResultStreakViewModelImpl
    lateinit var userSettingsRepository: UserSettingsRepository
    lateinit var binding: ContentRevealBinding
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            viewModel.setStreakData(requireArguments().getSerializable(ARG_STREAK) as EarnedStreak, requireArguments().getSerializable(ARG_SALES_MODE) as SalesMode?)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.content_reveal, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setViewModel(viewModel)
        binding.setEnabledState(true)
        binding.streakRecycler.layoutManager = LinearLayoutManager(inflater.context)
        binding.streakRecycler.adapter = StreakCalendarFragment.WeekAdapter()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observe {
            launch { viewModel.streakGroups.collect { (binding.streakRecycler.adapter as StreakCalendarFragment.WeekAdapter).submit(it) } }
            // The button's next step reads whether the intros are still needed.
            launch { viewModel.isStreakIntroNeeded.collect {} }
            launch { viewModel.isStreakWidgetIntroNeeded.collect {} }
            launch {
                viewModel.actions.collect { action ->
                    when (action) {
                        // The milestone's week is brought into view, then the content is revealed.
                        is StreakAction.MilestoneIndex -> {
                            binding.streakRecycler.scrollToPosition(action.groupIndex)
                            viewModel.startContentRevealAnim()
                        }
                        is StreakAction.ShowIntro -> showIntro(R.string.streak_intro, LessonIntroType.STREAK_INTRO_SHOWN, action.salesMode)
                        is StreakAction.ShowWidgetIntro -> showIntro(R.string.streak_widget_intro, LessonIntroType.STREAK_WIDGET_INTRO_SHOWN, action.salesMode)
                        is StreakAction.ShowSales -> goOn(action.salesMode)
                        StreakAction.None -> goOn(null)
                        else -> Unit
                    }
                }
            }
        }
    }

    /** Shows the intro [message] once: closing it marks it [shown], then the screen goes on. */
    private fun showIntro(message: Int, shown: LessonIntroType, salesMode: SalesMode?) {
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { lifecycleScope.launch { userSettingsRepository.set(shown, true); goOn(salesMode) } }
            .show()
    }

    /** The offer of [salesMode], if any, then the lesson ends. */
    private fun goOn(salesMode: SalesMode?) {
        salesMode?.let { requireActivity().openShop(ShopActivityStartDestination.Sales(it)) }
        requireActivity().finish()
    }

    companion object {
        const val ARG_STREAK = "streak"
        const val ARG_SALES_MODE = "salesMode"
    }
}
