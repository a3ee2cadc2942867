/*
 * Shows the streak as a vertical list of week rows of seven text cells, with the streak length and
 * buttons to page older or newer or to close. onCreateView builds the view holder and wires clicks
 * and the list. onViewCreated starts, in one observed scope, the action and group subscriptions
 * and collectors that push groups into the adapter and the length and button states into views.
 * Paging and closing are left to the view model, whose page-availability flows enable or disable
 * the two paging buttons.
 */
package com.belriria.student.feature.dashboard.learning.lesson.streak.calendar

import base.BaseViewModel
import app.feature.languagechooser.ScreenActionCallback1
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.streak.calendar.StreakCalendarView
import app.streak.calendar.subscribeToActions
import app.streak.calendar.subscribeToStreakGroups
import app.streak.group.StreakGroup
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.StreakDayItem
import extensions.observe
import kotlinx.coroutines.launch
import streakui.StreakDayStatus
import java.time.LocalDate

/**
 * The streak calendar: the current streak and its weeks, a page at a time (older, newer); Close leaves it.
 */
class StreakCalendarFragment : BaseFragment() {
    override lateinit var viewModel: StreakCalendarView
    /**
     * Replaced on every onCreateView, so it always points at the current view.
     */
    lateinit var binding: StreakCalendarBinding
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = StreakCalendarBinding(inflater.inflate(R.layout.fragment_streak_calendar, container, false))
        // Older goes through the base view model's runScoped with a callback object, while newer
        // and close call the view model directly.
        binding.older.setOnClickListener { (viewModel as BaseViewModel).runScoped(ScreenActionCallback1(viewModel, 7)) }
        binding.newer.setOnClickListener { viewModel.showNewerPage() }
        binding.close.setOnClickListener { viewModel.closeCalendar() }
        // The layout manager is set here; setupRecyclerView reads it, so it has to run after this
        // line.
        binding.streakRecyclerView.layoutManager = LinearLayoutManager(inflater.context)
        binding.streakRecyclerView.adapter = WeekAdapter()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observe {
            launch { subscribeToActions() }
            launch { subscribeToStreakGroups() }
            launch { viewModel.streakGroups.collect { (binding.streakRecyclerView.adapter as WeekAdapter).submit(it) } }
            // A missing streak counts as 0 days; only exactly 1 picks the singular string, e.g. 0
            // or 5 use days.
            launch { viewModel.earnedStreak.collect { val days = it?.currentStreak ?: 0; binding.length.text = getString(if (days == 1) R.string.day else R.string.days, days) } }
            // Each paging button is enabled only while its page-availability flow says such a page
            // exists.
            launch { viewModel.olderPageAvailable.collect { binding.older.isEnabled = it } }
            launch { viewModel.newerPageAvailable.collect { binding.newer.isEnabled = it } }
        }
    }

    /** The views of fragment_streak_calendar. */
    class StreakCalendarBinding(val root: View) {
        /**
         * requireViewById throws if the layout lacks any of these ids.
         */
        val streakRecyclerView: RecyclerView = root.requireViewById(R.id.streak_recycler_view)
        val length: TextView = root.requireViewById(R.id.streak_calendar_length)
        val older: View = root.requireViewById(R.id.streak_calendar_older)
        val newer: View = root.requireViewById(R.id.streak_calendar_newer)
        val close: View = root.requireViewById(R.id.streak_calendar_close)
    }

    /** One row a week: the days' dates with their status; spacers stay blank (the lesson result's streak too). */
    internal class WeekAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var weeks: List<StreakGroup> = emptyList()

        fun submit(weeks: List<StreakGroup>) {
            // Replaces the whole list, so every row is redrawn.
            this.weeks = weeks
            @Suppress("NotifyDataSetChanged")
            notifyDataSetChanged()
        }

        override fun getItemCount() = weeks.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LinearLayout(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Seven cells of width 0 and weight 1 share the row width equally.
                repeat(7) { addView(TextView(parent.context), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)) }
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = holder.itemView as LinearLayout
            // Cells are filled by item position in the group; spacers and other non-day items get
            // empty text.
            weeks[position].items.forEachIndexed { index, item ->
                (row.getChildAt(index) as TextView).text = (item as? StreakDayItem)?.let { day ->
                    LocalDate.ofEpochDay(day.dayIndex.toLong()).dayOfMonth.toString() + mark(day.status)
                }.orEmpty()
            }
        }

        /**
         * Both earned statuses get the same mark; any status other than the three listed gets
         * none.
         */
        private fun mark(status: StreakDayStatus) = when (status) {
            StreakDayStatus.EARNED_ACTIVE, StreakDayStatus.EARNED_INACTIVE -> "*"
            StreakDayStatus.MISSED -> "-"
            else -> ""
        }
    }

    companion object {
        /** The weeks stay in place under the finger, the newest at the end. */
        fun setupRecyclerView(fragment: StreakCalendarFragment, recyclerView: RecyclerView) {
            recyclerView.isNestedScrollingEnabled = false
            (recyclerView.layoutManager as? LinearLayoutManager)?.stackFromEnd = true
        }
    }
}
