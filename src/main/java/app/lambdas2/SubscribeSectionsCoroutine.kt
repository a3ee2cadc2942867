/*
 * Mirrors the section indicator flow into the learn screen's tab layout.
 */
package app.lambdas2

import com.belriria.student.feature.dashboard.learn.LearnFragment
import kotlinx.coroutines.flow.collectLatest

internal class SubscribeSectionsCoroutine(
    private val fragment: LearnFragment
) {
    suspend operator fun invoke() {
        fragment.viewModel.sectionIndicators.collectLatest {
            val tabLayout = fragment.binding.tabLayout

            if (it.isEmpty()) {
                tabLayout.removeAllTabs()
            }

            // Tabs are built only once. A new list arriving while tabs exist changes nothing, and
            // an empty list clears the tabs and then reaches setupTabs with no sections.
            if (tabLayout.tabCount == 0) {
                fragment.setupTabs(tabLayout, it)
            }
        }
    }
}
