/*
 * Binds RecyclerView rows for three screens, with the branch fixed by kind when the object is
 * built. Kind 0 binds chatbot rows in ChatbotFragment: it checks the item's subtype, casts the
 * binding to the matching generated binding class, and loads images or attaches listeners that
 * call back into the fragment. Kind 1 shows or hides a memory card's image in SollaRoFragment. Any
 * other kind fills a single-choice question card with a nested grid of answers. Owner, target and
 * both invoke arguments are untyped and cast on every call, so pairing a kind with the wrong
 * arguments fails with ClassCastException.
 */
package app.chatbot.callbacks

import app.practice.expression_list.MultiActionLambda
import app.animation.AnimationCallbacks
import app.common.IndicatorAction
import app.databinding.AudioMessageItemBinding
import app.databinding.BotTextItemBinding
import app.databinding.FeedbackItemBinding
import app.databinding.ImageItemBinding
import app.databinding.LottieItemBinding
import app.databinding.MemoryItemBinding
import app.databinding.ProgressItemBinding
import app.databinding.RecyclerCardBinding
import app.databinding.StatsBinding
import app.image.loadWithShimmer
import app.image.loadWithShimmerAndListener
import app.media.ImageLoadListener
import app.progress.ProgressRevealRunnable
import app.text.linkCustomPlugin
import app.elviren.AnswerItem
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment
import com.belriria.student.feature.dashboard.learning.exercise.memory.SollaRoFragment
import com.belriria.student.model.learning.exercise.Image
import diff.DiffCallback
import kotlinx.coroutines.flow.flowOf
import recycler.ItemAdapter
import recycler.bindItems
import singlechoice.QuestionItem
import singlechoice.SingleChoiceViewModel
import sollaro.MemoryCard

/**
 * How owner and target are read depends on kind. For 0 they are a ChatbotFragment and a
 * RecyclerView, for 1 a SollaRoFragment and a RecyclerView. For any other kind the owner only
 * supplies lifecycleScope and the target is a SingleChoiceViewModel.
 */
class ChatItemBinder(
    @JvmField val owner: LifecycleOwner,
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : (Any?, Any?) -> Any? {
    /**
     * The first argument is the row's binding and the second is its item model. The result is Unit
     * unless a cast fails or a chatbot item has an unhandled subtype.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        when (kind) {
            0 -> {
                val fragment = owner as ChatbotFragment
                val recyclerView = target as RecyclerView
                val binding = first as ViewDataBinding
                // The model's subtype alone picks the binding class cast below, so a row inflated
                // with another layout fails at that cast.
                val model = second as ChatbotListItem
                when (model) {
                    is ChatbotMessage -> {
                        val avatarUrl = model.avatarUrl
                        // Nothing in this branch clears the avatar view when the URL is null.
                        if (avatarUrl != null) {
                            fragment.loadAvatar(avatarUrl, (binding as BotTextItemBinding).avatar)
                        }

                        with(binding as BotTextItemBinding) {

                            answer4.setOnClickListener(ChatbotChoiceClickListener(model, fragment))

                            // The message text is rendered through linkCustomPlugin, and
                            // ChatbotFragmentListener kind 0 receives the callbacks for the text.
                            label.linkCustomPlugin(
                                model.text,
                                fragment.requireContext(),
                                ChatbotFragmentListener(fragment, 0)
                            )

                            // A bound callable reference evaluates fragment.viewModel now. The
                            // handler therefore keeps the view model instance that existed when
                            // this row was bound.
                            val onOutsideTouch = fragment.viewModel::onMessageListTouched
                            val onClick = ChatbotAnswerAction(model, fragment)
                            setOutsideTouchListener(label, onOutsideTouch)
                            // The label's click runs ChatbotAnswerAction through
                            // NavigationClickListener kind 0. Outside touches on the label go to
                            // onMessageListTouched instead.
                            label.setOnClickListener(NavigationClickListener(onClick, 0))
                            // Rows without an action have any click listener on actionButton
                            // cleared.
                            if (model.hasAction) {
                                // MultiTargetClickListener kind 0 gets both the fragment and this
                                // row's model, so each tap acts on the item bound here.
                                actionButton.setOnClickListener(
                                    MultiTargetClickListener(0, fragment, model)
                                )
                            } else {
                                actionButton.setOnClickListener(null)
                            }
                        }
                    }
                    is ChatbotImageMessage -> {
                        if (model.imageUrl != null) {
                            val imageLayout = (binding as ImageItemBinding).imageWithShimmer
                            val imgUrl = model.imageUrl
                            // The corner radius in pixels is truncated to Int for RoundedCorners,
                            // so a dimension of 12.6 becomes 12.
                            val size = recyclerView.resources.getDimension(R.dimen.page_corners_size)
                            val requestOptions = RequestOptions()
                            // Glide applies transformations in order, so the image is cropped to
                            // fill the view first and the rounded corners are cut from that
                            // cropped bitmap.
                            requestOptions.transform(CenterCrop(), RoundedCorners(size.toInt()))
                            loadWithShimmer(
                                imageLayout.shimmer,
                                fragment.requestManager,
                                imageLayout.image,
                                imgUrl,
                                R.drawable.ic_round_person_24,
                                requestOptions
                            )
                        }
                        val avatarUrl = model.avatarUrl
                        if (avatarUrl != null) {
                            fragment.loadAvatar(avatarUrl, (binding as ImageItemBinding).avatar)
                        }
                    }
                    is ChatbotLottieItem -> {
                        with(binding as LottieItemBinding) {
                            // The typing animation repeats for as long as the row is shown.
                            lottieImg.repeatCount = Animation.INFINITE
                            // Masking uiMode leaves only the night bits. Only UI_MODE_NIGHT_YES
                            // counts as dark; undefined or any other value is treated as light.
                            val isDarkMode =
                                when (fragment.requireView().context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                                    Configuration.UI_MODE_NIGHT_YES -> true
                                    Configuration.UI_MODE_NIGHT_NO -> false
                                    Configuration.UI_MODE_NIGHT_UNDEFINED -> false
                                    else -> false
                                }
                            lottieImg.setAnimation(if (isDarkMode) R.raw.typing_animation else R.raw.typing_animation)
                        }
                    }
                    is ChatbotProgressItem -> {
                        with(binding as ProgressItemBinding) {
                            // Progress is 1-based, so currentProgressIndex is 0-based. With
                            // progress 2, progress1 is shown, progress2 is revealed and progress3
                            // is hidden. With progress 0 all three are hidden, and with progress
                            // above 3 all three are shown.
                            val currentProgressIndex = model.progress - 1
                            listOf(progress1, progress2, progress3)
                                .forEachIndexed { index, progressItem ->
                                    if (index < currentProgressIndex) {
                                        progressItem.visibility = View.VISIBLE
                                    } else if (index == currentProgressIndex) {
                                        if (model.isAnimated) {
                                            // The reveal of the current step runs 400 ms later on
                                            // the main thread, through ProgressRevealRunnable kind
                                            // 1.
                                            Handler(Looper.getMainLooper()).postDelayed(
                                                ProgressRevealRunnable(fragment, progressItem, model, 1),
                                                400
                                            )
                                        } else
                                            progressItem.visibility = View.VISIBLE
                                    } else {
                                        // INVISIBLE keeps the indicator's space, so the row's
                                        // width does not change as steps appear.
                                        progressItem.visibility = View.INVISIBLE
                                    }
                                }
                        }
                    }
                    is ChatbotAnswer -> {
                        with(binding as FeedbackItemBinding) {
                            // The feedback style supplies the background, icon, text and text
                            // colour resources, and they are applied only when feedback exists.
                            model.feedback?.let { style ->
                                messageFeedbackIndicator.background =
                                    AppCompatResources.getDrawable(feedbackRoot.context, style.backgroundRes)
                                feedbackIcon.setImageDrawable(
                                    AppCompatResources.getDrawable(
                                        feedbackRoot.context,
                                        style.iconRes
                                    )
                                )
                                feedbackTextTV.text = fragment.getString(style.textRes)
                                feedbackTextTV.setTextColor(
                                    ContextCompat.getColor(
                                        feedbackRoot.context,
                                        style.textColorRes
                                    )
                                )
                            }
                            // The indicator has three outcomes. With no feedback it is hidden
                            // while keeping its space. When shouldAnimate is true,
                            // feedbackAnimator reveals it. Otherwise it is shown immediately.
                            if (model.feedback == null) {
                                messageFeedbackIndicator.visibility = View.INVISIBLE
                            } else
                                if (model.feedback?.shouldAnimate == true) {
                                    // The two callbacks passed to the animator are ActionFunction0
                                    // kind 0, which holds this binding, the fragment and the
                                    // model, and IndicatorAction kind 1, which holds this binding.
                                    fragment.feedbackAnimator.reveal(
                                        messageFeedbackIndicator,
                                        AnimationCallbacks(
                                            ActionFunction0(this, fragment, model, 0),
                                            IndicatorAction(this, 1)
                                        )
                                    )
                                } else {
                                    messageFeedbackIndicator.visibility = View.VISIBLE
                                }
                            // Both click listeners are attached whether or not feedback exists.
                            answer1.setOnClickListener(FragmentActionClickListener(fragment, model, 0))
                            messageFeedbackIndicator.setOnClickListener(ChatbotAnswerClickListener(model, fragment))
                        }
                    }
                    is ChatbotImageItem -> {
                        // This item type binds into the header of a StatsBinding and loads its
                        // image circle-cropped. ImageLoadListener receives the fragment's context.
                        val imageUrl = model.imageUrl
                        if (imageUrl != null) {
                            val statsSheet = (binding as StatsBinding).headerBinding
                            loadWithShimmerAndListener(
                                statsSheet.shimmerLayout,
                                fragment.requestManager,
                                statsSheet.image,
                                imageUrl,
                                R.drawable.ic_dark_landing,
                                RequestOptions().circleCrop(),
                                ImageLoadListener(fragment.requireContext())
                            )
                        }
                    }
                    is ChatbotSpeechItem -> {
                        val avatarUrl = model.avatarUrl
                        if (avatarUrl != null) {
                            fragment.loadAvatar(avatarUrl, (binding as AudioMessageItemBinding).avatar)
                        }
                        (binding as AudioMessageItemBinding).apply {
                            chatItem = model
                            onAudioIconClickedHandler =
                                fragment.viewModel::onAudioIconClickedForMessage
                            // An interaction with the spoken line plays it (MultiActionLambda kind 1).
                            onInteractionHandler = MultiActionLambda(fragment, 1)
                            onMessageListTouchedHandler = fragment.viewModel::onMessageListTouched
                        }
                    }
                    else -> throw IllegalArgumentException("Wrong itemView type")
                }
            }
            1 -> {
                val fragment = owner as SollaRoFragment
                val recyclerView = target as RecyclerView
                val binding = first as MemoryItemBinding
                val model = second as MemoryCard
                // The image block appears only when the card has an image and that image has a
                // URL.
                val image: Image? = model.item.image
                if (image != null) {
                    val url = image.url
                    if (url != null) {
                        // Visibility is set explicitly on every path. A recycled row therefore
                        // never keeps the visible or gone state of the card it showed before.
                        val imageLayout = binding.imageLayout
                        imageLayout.root.visibility = View.VISIBLE
                        val shimmerLayout = imageLayout.shimmerLayout
                        val requestManager = fragment.requestManager
                        val imageView = imageLayout.image
                        // The same corner conversion as the chat image is used here, so 12.6
                        // becomes 12.
                        val size = recyclerView.resources.getDimension(R.dimen.page_corners_size)
                        val requestOptions = RequestOptions()
                        requestOptions.transform(CenterCrop(), RoundedCorners(size.toInt()))
                        loadWithShimmer(
                            shimmerLayout,
                            requestManager,
                            imageView,
                            url,
                            R.drawable.ic_round_person_24,
                            requestOptions
                        )
                    } else {
                        binding.imageLayout.root.visibility = View.GONE
                    }
                } else {
                    binding.imageLayout.root.visibility = View.GONE
                }
            }
            else -> {
                // Any other kind binds a question card of the single-choice exercise, with target as
                // its SingleChoiceViewModel.
                val viewModel = target as SingleChoiceViewModel
                val binding = first as RecyclerCardBinding
                val model = second as QuestionItem
                val answersRecyclerView = binding.list
                val scope = owner.lifecycleScope
                val answers: List<AnswerItem> = model.answers
                // flowOf emits this one answers list and then completes.
                val itemsProvider = flowOf(answers)
                // The inner grid uses model.answerColumns columns; a tap selects the answer for
                // this question.
                val adapter = ItemAdapter(DiffCallback<AnswerItem>(), { answer: AnswerItem ->
                    viewModel.onAnswerSelectedForQuestion(model.id, answer.id)
                })
                // A new adapter and GridLayoutManager are built on every bind. The items are
                // collected in the owner's lifecycleScope.
                answersRecyclerView.bindItems(
                    scope,
                    itemsProvider,
                    adapter,
                    GridLayoutManager(answersRecyclerView.context, model.answerColumns)
                )
            }
        }
        // Every branch that does not throw ends here with Unit.
        return Unit
    }
}
