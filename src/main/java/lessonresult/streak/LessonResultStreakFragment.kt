package lessonresult.streak

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.ContentRevealBinding
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.belriria.student.feature.dashboard.learning.lesson.streak.calendar.StreakCalendarFragment
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import extensions.observe
import kotlinx.coroutines.launch
import shop.openShop
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination

/**
 * The streak a finished lesson earned (argument [ARG_STREAK]), after its result summary: the days count up to
 * the current streak, the milestone reached lights up; its button shows more, then goes on.
 */
class LessonResultStreakFragment : BaseFragment() {
    override lateinit var viewModel: LessonResultStreakViewModelImpl
    lateinit var binding: ContentRevealBinding
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) viewModel.setStreakData(requireArguments().getSerializable(ARG_STREAK) as EarnedStreak, null)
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
            launch {
                viewModel.actions.collect { action ->
                    when (action) {
                        // The milestone's week is brought into view, then the content is revealed.
                        is StreakAction.MilestoneIndex -> {
                            binding.streakRecycler.scrollToPosition(action.groupIndex)
                            viewModel.startContentRevealAnim()
                        }
                        is StreakAction.ShowSales -> {
                            requireActivity().openShop(ShopActivityStartDestination.Sales(action.salesMode))
                            requireActivity().finish()
                        }
                        is StreakAction.ShowIntro, is StreakAction.ShowWidgetIntro, StreakAction.None -> requireActivity().finish()
                        else -> Unit
                    }
                }
            }
        }
    }

    companion object {
        const val ARG_STREAK = "streak"
    }
}
