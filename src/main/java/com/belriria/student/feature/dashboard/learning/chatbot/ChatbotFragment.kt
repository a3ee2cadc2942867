package com.belriria.student.feature.dashboard.learning.chatbot

import app.callbacks2.ClickDispatcher
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chatbot.callbacks.TouchActionListener
import app.databinding.ChatbotLayoutBinding
import app.lesson.coroutines.LessonActivityArgs
import app.lesson.coroutines.LessonSharedViewModel
import com.belriria.student.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.belriria.student.architecture.base.BaseFragment
import extensions.observe
import kotlinx.coroutines.launch
import lessondata.LessonProgressState

/**
 * The chatbot lesson, a destination of the lesson player: the chat, its help list (hint, translation)
 * and the answer input bar. When every goal is reached the lesson player shows the result summary.
 */
class ChatbotFragment : BaseFragment() {

    override lateinit var viewModel: ChatbotViewModel

    /** The lesson player's view model, which the finished chat hands its result to. */
    lateinit var lessonSharedViewModel: LessonSharedViewModel

    /** The view model as the list's click glue reads it. */
    fun viewModel(): ChatbotViewModel = viewModel

    /** Loads the chat's pictures and avatars. */
    val requestManager: RequestManager by lazy { Glide.with(this) }

    /** Fades in the judgement of an answer. */
    val feedbackAnimator = FeedbackAnimator()

    /** Shows the bot's avatar, round. */
    fun loadAvatar(url: String, view: ImageView) {
        requestManager.load(url).apply(RequestOptions().circleCrop()).into(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.start(lessonId())
    }

    /** The lesson named by the arguments, or else the one the lesson player plays (its menu opens the chat without). */
    private fun lessonId(): Long =
        arguments?.takeIf { it.containsKey(ChatbotFragmentArgs.LESSON_ID) }?.let { ChatbotFragmentArgs.fromBundle(it).lessonId }
            ?: LessonActivityArgs.fromBundle(requireActivity().intent.extras ?: Bundle()).lessonArguments.lessonId
            ?: error("The chat needs its lesson")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<ChatbotLayoutBinding>(inflater, R.layout.chatbot_layout, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setChatbotViewModel(viewModel)
        // The answer input bar sends through the chat (its send is the chat's onSendClicked).
        binding.xpUserInputView.setViewModel(viewModel)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DataBindingUtil.getBinding<ChatbotLayoutBinding>(view)!!
        val chat = binding.containerCardView
        val chatItems = ChatItemsAdapter(this, chat)
        chat.layoutManager = LinearLayoutManager(chat.context).apply { stackFromEnd = true }
        chat.adapter = chatItems
        val helpItems = ChatbotHelpAdapter(viewModel)
        view.requireViewById<RecyclerView>(R.id.chatbot_help_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = helpItems
        }
        view.requireViewById<View>(R.id.iv_close).setOnClickListener(ClickDispatcher(this, 1))
        val goal = view.requireViewById<TextView>(R.id.chatbot_goal)
        binding.xpUserInputView.textInput.setOnTouchListener(TouchActionListener(this, 0))

        observe {
            launch { viewModel.chatItems.collect { items -> chatItems.submitList(items) { chat.scrollToPosition(items.size - 1) } } }
            launch { viewModel.helpMessages.collect { helpItems.submitList(it) } }
            launch {
                viewModel.viewModelChatbotTextMessage.collect { items ->
                    goal.text = items.filterIsInstance<ChatbotGoal>().firstOrNull { !it.isReached }?.text
                }
            }
            launch { viewModel.actions.collect(::onAction) }
        }
    }

    private fun onAction(action: ChatbotScreenAction) {
        when (action) {
            is ChatbotScreenAction.Finish -> {
                // The player's result summary reads the chat's stars as its share of right answers, and the goals
                // reached as the answers of the lesson's first exercise, which the chat stands for.
                lessonSharedViewModel.observeExercises().value?.firstOrNull()
                    ?.let { lessonSharedViewModel.saveSelectedAnswers(it.id.toInt(), action.summaryArgs.previousReachedGoals.orEmpty()) }
                lessonSharedViewModel.updateProgress(LessonProgressState(done = MAX_STARS, total = MAX_STARS, correct = action.stars))
                lessonSharedViewModel.finishLesson()
            }
            ChatbotScreenAction.Close -> requireActivity().finish()
            is ChatbotScreenAction.OpenLink -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action.url)))
        }
    }

    companion object {
        /** Read by the merged click glue (app/chatbot/callbacks, app/callbacks2) before it reaches the fragment. */
        const val marker: Int = 0
        const val NO_VALUE: Int = 0

        private const val MAX_STARS = 3
    }
}
