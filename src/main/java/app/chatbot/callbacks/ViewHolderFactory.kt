/*
 * Groups several unrelated two-argument callbacks behind one function object and picks the
 * callback by kind. Some kinds create BoundMVVMViewHolder instances for the practice lessons,
 * gap-fill and third-party login lists. Others forward item clicks from the search lessons, memory
 * card and shop screens to their view models, or bind a chatbot help row. Kind 3 folds coroutine
 * context elements for a flow emission check and returns an Int. The last kind reads a Choice from
 * a result Bundle. The other kinds return either Unit or the new holder.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.chatbot.callbacks

import app.databinding.ChatbotHelpBinding
import app.databinding.PracticeLessonItemBinding
import app.databinding.ThirdPartyLoginItemBinding
import app.gap.GapItemBinder
import learn.LearnUiState.LessonItem
import app.lessons.layoutForViewType
import app.list.BoundMVVMViewHolder
import app.practice.lessons.LessonBinder
import app.practice.lessons.LessonClickListener
import app.text.linkCustomPlugin
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import com.belriria.student.feature.billing.shop.ShopFragment
import com.belriria.student.feature.choice_dialog.Choice
import com.belriria.student.model.billing.ShopItem
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotViewModelItem
import com.belriria.student.feature.dashboard.learning.exercise.fill_the_gap.FillTheGapFragment
import com.belriria.student.feature.dashboard.learning.exercise.memory.SollaRoFragment
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsFragment
import com.belriria.student.feature.dashboard.practice.search_lessons.SearchLessonsFragment
import com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginFragment
import com.belriria.student.feature.onboarding.welcome.WelcomeFragment
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine

/**
 * Target is cast per kind to a fragment or a SafeCollector. The meaning of the first and second
 * arguments also changes per kind, and some kinds ignore one of them.
 */
class ViewHolderFactory(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : (Any?, Any?) -> Any? {
    /**
     * The suppression covers the untyped Bundle.getParcelable call used below API 33.
     */
    @Suppress("DEPRECATION")
    override fun invoke(first: Any?, second: Any?): Any? {
        when (kind) {
            0 -> {
                val fragment = target as ChatbotFragment
                val binding = first as ViewDataBinding
                val model = second as ChatbotViewModelItem
                // Only help items are bound here. Any other item type returns Unit and leaves the
                // binding untouched.
                if (model is ChatbotViewModelItem.HelpItem) {
                    with(binding as ChatbotHelpBinding) {
                        // The help text is asserted non-null, so a help item without text throws
                        // NullPointerException here.
                        messageText.linkCustomPlugin(
                            model.help.text!!,
                            fragment.requireContext(),
                            ChatbotFragmentListener(fragment, 0)
                        )
                        messageText.setOnClickListener(HelpLabelClickListener(binding, model))
                    }
                }
                return Unit
            }
            1 -> {
                val fragment = target as PracticeLessonsFragment
                val parent = first as ViewGroup
                val viewType = second as Int
                // LessonBinder kind 0 binds rows of the layout resolved from viewType.
                val holder = BoundMVVMViewHolder(
                    parent,
                    layoutForViewType(viewType),
                    bind = LessonBinder(fragment, 0)
                )
                // The safe cast means a view type whose layout is not PracticeLessonItemBinding
                // gets no click listener, instead of failing.
                val itemBinding = holder.binding as? PracticeLessonItemBinding
                itemBinding?.includedLayout?.root?.setOnClickListener(LessonClickListener(fragment, 0))
                return holder
            }
            2 -> {
                val fragment = target as SearchLessonsFragment
                val lesson = first as LessonItem
                fragment.viewModel.onItemClicked(lesson)
                return Unit
            }
            3 -> {
                // Flow invariant check: emissions must come from the collector's own coroutine.
                val collector = target as SafeCollector<*>
                // The count arrives as the accumulator of a fold and is returned updated for the
                // next element. Each element that matches the collect context adds one, and a
                // mismatch resets the count to Int.MIN_VALUE.
                var count = first as Int
                val element = second as CoroutineContext.Element
                val key = element.key
                val collectElement = collector.collectContext[key]
                if (key === Job) {
                    val collectJob = collectElement as Job?
                    var job: Job? = element as Job
                    var emissionParentJob: Job? = null
                    // The walk climbs from the emitting job and skips ScopeCoroutine levels. It
                    // stops at the collector's job or at the first other kind of job, so an
                    // emission from inside a scoping block still counts as coming from the
                    // collector.
                    while (job != null) {
                        if (job === collectJob || job !is ScopeCoroutine<*>) {
                            emissionParentJob = job
                            break
                        }
                        job = job.parent
                    }
                    // If the collect context has no Job but the emitting chain reaches an ordinary
                    // job, then emissionParentJob is non-null and differs from null, so this
                    // throws as well.
                    if (emissionParentJob !== collectJob) {
                        throw IllegalStateException(
                            "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of $emissionParentJob, expected child of $collectJob.\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                        )
                    }
                    // A Job element adds one to the count only when the collect context has a Job
                    // of its own.
                    if (collectJob != null) {
                        count++
                    }
                } else if (element !== collectElement) {
                    // A non-Job element that is not the same instance as the collector's element
                    // for that key resets the count to Int.MIN_VALUE. Later increments leave the
                    // result negative for any realistic number of elements.
                    count = Int.MIN_VALUE
                } else {
                    count++
                }
                return count
            }
            4 -> {
                val fragment = target as FillTheGapFragment
                val parent = first as ViewGroup
                // Only the parent is used here. The holder inflates a fixed layout resource id and
                // is bound by GapItemBinder kind 3.
                return BoundMVVMViewHolder(parent, 2131558440, bind = GapItemBinder(fragment, 3))
            }
            5 -> {
                val fragment = target as SollaRoFragment
                // Only the second argument, the card position, is used.
                val position = second as Int
                fragment.viewModel.selectCardPosition(position)
                return Unit
            }
            6 -> {
                val fragment = target as ShopFragment
                val product = first as ShopItem
                fragment.viewModel.onItemClicked(product)
                return Unit
            }
            7 -> {
                val fragment = target as ThirdPartyLoginFragment
                val parent = first as ViewGroup
                // This holder has no bind callback. It uses a fixed layout resource id, and its
                // click handling is wired on the next line.
                val holder = BoundMVVMViewHolder(parent, 2131558578)
                val itemBinding = holder.binding as? ThirdPartyLoginItemBinding
                // ProviderClickHandler kind 2 receives the holder, so each click is handled
                // through the holder that owns the button.
                itemBinding?.providerButton?.clickHandler = ProviderClickHandler(2, fragment, holder)
                return holder
            }
            else -> {
                val fragment = target as WelcomeFragment
                val bundle = second as Bundle
                // From API 33 the typed getParcelable is used. Older versions read the value
                // untyped and safe-cast it, so a missing value or one of another type gives null
                // and no choice is sent.
                val choice: Choice? = if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable("CHOICE", Choice::class.java)
                } else {
                    bundle.getParcelable<Parcelable>("CHOICE") as? Choice
                }
                if (choice != null) {
                    fragment.welcomeViewModel.onChoiceSelected(choice)
                }
                return Unit
            }
        }
    }
}
