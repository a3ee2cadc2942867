/*
 * Routes one two-argument callback for several screens through a single Function2: kind picks the
 * branch, and target is cast to that branch's fragment, view model or listener. Kinds 1, 4 and 8
 * build view holders from a parent ViewGroup and return an ItemViewHolder. The other kinds bind
 * data or pass a click on, and return Unit. Every cast is unchecked, so a target or argument of
 * the wrong type throws ClassCastException.
 */
package brivofen

import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import app.animation.AnimationCallbacks
import app.chatbot.callbacks.ViewHolderFactory
import app.feature.languagechooser.ScreenCallback2
import app.lambdas2.Function0Lambda
import app.textinput.MatchScoreListener
import com.belriria.student.feature.classroom.menu.BrivoFenFragment
import com.belriria.student.feature.dashboard.language_chooser.LanguageChooserFragment
import com.belriria.student.feature.dashboard.learn.LearnFragment
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment
import com.belriria.student.feature.dashboard.learning.exercise.ralrivan.MatchThePairsFragment
import com.belriria.student.feature.dashboard.practice.expression_list.ExpressionListFragment
import com.belriria.student.feature.dashboard.profile.ProfileFragment
import com.belriria.student.feature.dashboard.settings.consent_settings.ConsentModeSettingsFragment
import com.belriria.student.feature.dashboard.settings.settings_list.SettingsFragment
import app.databinding.ChatbotHelpBinding
import app.databinding.LearnIconBinding
import app.databinding.SettingsRowBinding
import app.databinding.ToggleRowBinding
import app.zalrovo.ZalroVoViewModel
import app.practice.expression_item.ExpressionItem
import learn.LearnUiState
import notification.LessonProgress
import recycler.ItemViewHolder
import settingsactions.SettingsRowClickAction

/** View holder factories, binders and click callbacks of several screens; [kind] picks which one. */
class BindingCallbackDispatcher(
    private val target: Any?,
    private val kind: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * What p1 and p2 mean depends on kind, and a branch ignores any argument it does not need.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        0 -> {
            (target as BrivoFenFragment)
                .viewModel
                .selectMenuItem(
                    p1 as BrivoFenItem,
                )
            Unit
        }
        1 -> {
            val fragment = target as LanguageChooserFragment
            val group = p1 as ViewGroup
            val viewType = p2 as Int
            // viewType 1 picks one layout and every other value picks the other, so here an
            // unknown type never throws. Item clicks go to ScreenCallback2 kind 0 of the same
            // fragment.
            ItemViewHolder<Nothing, ViewDataBinding>(
                group,
                if (viewType == 1) 2131558630 else 2131558636,
                onItemClick = ScreenCallback2(fragment, 0),
            )
        }
        2 -> {
            (target as ExpressionListFragment)
                .viewModel
                .setExpressionFilter(
                    p1 as ExpressionItem,
                )
            Unit
        }
        3 -> {
            val fragment = target as LearnFragment
            val binding = p1 as ViewDataBinding
            val state = p2 as LearnUiState
            val animatedState = state as? LearnUiState.Animated
            // The animation runs only for an Animated state whose shouldAnimate() is true. Any
            // other state does nothing and returns Unit. When it does run, the binding must be a
            // LearnIconBinding, or the hard cast throws.
            if (animatedState != null && animatedState.shouldAnimate()) {
                val animationRunner = fragment.animationRunner
                val iconContainer = (binding as LearnIconBinding).iconContainer
                // The end callback is built from the fragment and this state and is handed to the
                // runner as onEnd.
                val onEnd = Function0Lambda(0, fragment, state)
                animationRunner.run(iconContainer, AnimationCallbacks(onEnd = onEnd))
            }
            Unit
        }
        4 -> {
            val fragment = target as ChatbotFragment
            val group = p1 as ViewGroup
            val viewType = p2 as Int
            // Only viewType 0 and 1 have a layout. For example, viewType 2 throws
            // IllegalArgumentException, so the adapter may report only these two types.
            val layoutId = when (viewType) {
                0 -> 2131558583
                1 -> 2131558582
                else -> throw IllegalArgumentException("Invalid itemViewType for help item!")
            }
            // Because of the safe cast, a binding that is not a ChatbotHelpBinding is returned
            // with no view model set.
            val holder = ItemViewHolder<ViewHolderFactory, ViewDataBinding>(group, layoutId, onBind = ViewHolderFactory(fragment, 0))
            (holder.binding as? ChatbotHelpBinding)?.setViewModel(fragment.viewModel)
            holder
        }
        5 -> {
            (target as MatchScoreListener)
                .onSelectionChanged(
                    p1 as Int,
                )
            Unit
        }
        6 -> {
            val fragment = target as ProfileFragment
            val viewModel = fragment.viewModel
            // Both arguments are ignored. The title and message come from the fragment's string
            // resources and reach showNotification wrapped in a LessonProgress.
            val title = fragment.getString(2132017988)
            val message = fragment.getString(2132017987)
            viewModel.showNotification(LessonProgress(title, message))
            Unit
        }
        // The fragment's view model is set only on a ToggleRowBinding, and any other binding is
        // left unchanged.
        7 -> {
            val fragment = target as ConsentModeSettingsFragment
            val binding = p1 as ViewDataBinding
            (binding as? ToggleRowBinding)?.setToggleViewModel(fragment.viewModel)
            Unit
        }
        8 -> {
            val fragment = target as SettingsFragment
            // The click handler is created after the holder and receives it, so a row click can
            // reach its own holder.
            val holder = ItemViewHolder<Nothing, ViewDataBinding>(p1 as ViewGroup, 2131558455)
            (holder.binding as? SettingsRowBinding)?.setClickHandler(SettingsRowClickAction(fragment, holder, 0))
            holder
        }
        9 -> {
            (target as MatchThePairsFragment)
                .viewModel
                .selectPair(
                    p1 as Long,
                )
            Unit
        }
        else -> {
            (target as ZalroVoViewModel)
                .onSolvingFieldItemClicked(
                    p2 as Int,
                )
            // Any kind not matched above ends here. p1 is ignored, and only p2, which must be an
            // Int, reaches onSolvingFieldItemClicked.
            Unit
        }
    }
}
