/*
 * Dispatches list callbacks of several screens through one Function2, choosing the branch by kind
 * and casting target to the owner of that callback.
 */
package brivofen

import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import app.elviren.AnswerItem
import com.belriria.student.feature.classroom.class_list.ClassListItem
import com.belriria.student.feature.classroom.class_list.ClassroomClassListFragment
import com.belriria.student.feature.classroom.menu.BrivoFenFragment
import com.belriria.student.feature.dashboard.settings.settings_list.SettingsFragment
import app.zalrovo.ZalroVoViewModel
import n9.ListItem
import recycler.ItemViewHolder
import settingslist.SettingsItem

/** List callbacks of several screens in one class; [kind] picks the screen and callback. */
class ItemCallbackDispatcher(
    private val target: Any?,
    private val kind: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * No branch ever reads p2.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        0 -> {
            val fragment = target as BrivoFenFragment
            // Builds menu row holders whose clicks go to BindingCallbackDispatcher kind 0, which
            // passes the item to selectMenuItem.
            ItemViewHolder<Nothing, ViewDataBinding>(
                p1 as ViewGroup,
                2131558593,
                onItemClick = BindingCallbackDispatcher(fragment, 0),
            )
        }
        1 -> {
            (target as SettingsFragment)
                .viewModel
                .onSettingsItemClick(
                    p1 as SettingsItem,
                )
            Unit
        }
        // Only the answer item's id reaches the view model.
        2 -> {
            (target as ZalroVoViewModel).onLetterClicked(
                (p1 as AnswerItem).id,
            )
            Unit
        }
        // Here target is itself a function of ListItem, so p1 is passed to it and the result is
        // dropped.
        3 -> {
            (target as (ListItem) -> Any?)(p1 as ListItem)
            Unit
        }
        else -> {
            val fragment = target as ClassroomClassListFragment
            val item = p1 as ClassListItem
            // Only Entry items open a class, and any other ClassListItem is ignored.
            if (item is ClassListItem.Entry) {
                fragment.viewModel.onClassClick(item)
            }
            Unit
        }
    }
}
