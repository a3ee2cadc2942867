/*
 * Describes the Practice tab's pager. Each page pairs a tab title with a way to build its
 * fragment, the factory lists the pages in order, and the mediator strategy titles each tab from
 * that same list. The adapter and the strategy must share one list in one order, since a tab's
 * position is used directly as an index into it.
 */
package practice

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.belriria.student.R
import com.belriria.student.feature.dashboard.practice.PracticeFragment
import com.belriria.student.feature.dashboard.practice.practice_expressions.PracticeExpressionsFragment
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsFragment
import practice.lessons.PracticeLessonsFragmentArgs
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsType
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/** A page of the Practice tab: its tab's title and the fragment it shows. */
sealed class PracticePage(@StringRes val title: Int) {
    abstract fun createFragment(): Fragment

    data object Vocabulary : PracticePage(R.string.practice_tab_vocabulary) {
        override fun createFragment(): Fragment = PracticeExpressionsFragment()
    }

    /**
     * The title is picked from the type in the constructor call. The when must cover every
     * PracticeLessonsType entry, so a new entry needs its own title here.
     */
    data class Lessons(val type: PracticeLessonsType) : PracticePage(
        when (type) {
            PracticeLessonsType.GRAMMAR -> R.string.practice_tab_grammar
            PracticeLessonsType.CONVERSATION -> R.string.practice_tab_conversation
        }
    ) {
        // Builds a new fragment on each call, with its type in a bundle that
        // PracticeLessonsFragmentArgs.fromBundle reads back.
        override fun createFragment(): Fragment =
            PracticeLessonsFragment().apply { arguments = PracticeLessonsFragmentArgs(type).toBundle() }
    }
}

/** The Practice tab's pages: the vocabulary, then the grammar and conversation lessons. */
class PracticePagerFragmentFactory {
    /**
     * One vocabulary page, then one lessons page per PracticeLessonsType entry, in declaration
     * order.
     */
    fun create(): List<PracticePage> =
        listOf(PracticePage.Vocabulary) + PracticeLessonsType.entries.map { PracticePage.Lessons(it) }
}

/** Names each tab after its page. */
class PracticeTabLayoutMediatorStrategy(
    private val fragment: PracticeFragment,
    private val pages: List<PracticePage>,
) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = fragment.getString(pages[position].title)
    }
}
