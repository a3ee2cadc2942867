/*
 * Acts as a two-argument function whose behaviour is chosen by id. Id 0 asks a LearnFragment
 * owner's view model to check notifications and returns Unit. Ids 1 to 3 and every other id build
 * an ItemViewHolder for the parent ViewGroup passed as p1, and each case casts owner to a
 * different fragment type. The caller must pass an owner that matches the id, otherwise the cast
 * throws ClassCastException.
 */
package app.lambdas2

import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import callbacks.FragmentCallbackLambda
import com.belriria.student.databinding.ItemConversationSpeedBinding
import com.belriria.student.feature.dashboard.learn.LearnFragment
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.DrariRiaFragment
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.conversation_speed.ConversationSpeedFragment
import com.belriria.student.feature.dashboard.settings.ui_mode_switcher.UiModeSwitcherFragment
import layouts.LayoutIds
import briviria.BriviRiaFragment
import recycler.ItemViewHolder

class ViewFactoryLambda(
    private val owner: Any,
    private val id: Int
) : (Any?, Any?) -> Any {

    /**
     * For id 0, p1 and p2 are ignored. For every other id, p1 must be a ViewGroup.
     */
    override fun invoke(p1: Any?, p2: Any?): Any = when (id) {
        0 -> {
            (owner as LearnFragment).viewModel.checkNotifications()
            Unit
        }
        1 -> {
            val fragment = owner as UiModeSwitcherFragment
            val group = p1 as ViewGroup
            // Only id 1 reads p2: it is the view type that LayoutIds turns into a layout.
            val viewType = p2 as Int
            ItemViewHolder<FragmentItemLambda, ViewDataBinding>(
                group,
                LayoutIds.forViewType(viewType),
                null,
                FragmentItemLambda(fragment, 2)
            )
        }
        2 -> {
            val fragment = owner as BriviRiaFragment
            val group = p1 as ViewGroup
            ItemViewHolder<FragmentCallbackLambda, ViewDataBinding>(
                group,
                2131558629,
                null,
                FragmentCallbackLambda(fragment, 2)
            )
        }
        3 -> {
            val fragment = owner as DrariRiaFragment
            val group = p1 as ViewGroup
            ItemViewHolder<FragmentItemLambda, ViewDataBinding>(
                group,
                2131558640,
                FragmentCallbackLambda(fragment, 5),
                FragmentItemLambda(fragment, 7)
            )
        }
        else -> {
            val fragment = owner as ConversationSpeedFragment
            val group = p1 as ViewGroup
            ItemViewHolder<FragmentCallbackLambda, ViewDataBinding>(
                group,
                2131558597,
                null,
                FragmentCallbackLambda(fragment, 6)
            ).apply {
                val speedBinding = binding as ItemConversationSpeedBinding
                // The info button's listener is attached right after the holder is created and is
                // given both the fragment and this binding.
                speedBinding.infoButton.setOnClickListener(com.skydoves.balloon.a_2(2, fragment, speedBinding))
            }
        }
    }
}
