/*
 * Runs a chatbot lesson from start to finish. start shows shimmer rows, loads the conversation
 * through the message sender, then lists the bot's lines and opens input. sendAnswer appends the
 * answer and a typing row, and onReply then judges the answer, marks reached goals, adds new lines
 * and either enables input again or sends Finish. The items flow is the one list both the chat
 * adapter and the helpers edit, and rows are found by ids from uniqueIdSource. Goals, progress and
 * visibility all derive from the chatbot flow, while inputEnabled gates every send and drives the
 * input bar's state.
 */
package com.belriria.student.feature.dashboard.learning.chatbot

import action.ActionChannel
import action.createChannel
import actions.ChatbotAction
import app.chatbot.callbacks.ChatbotAnswer
import app.chatbot.callbacks.ChatbotChoice
import app.chatbot.callbacks.ChatbotFeedback
import app.chatbot.callbacks.ChatbotListItem
import app.chatbot.callbacks.ChatbotLottieItem
import app.chatbot.callbacks.ChatbotMessage
import app.chatbot.callbacks.ChatbotPhase
import com.belriria.student.model.user.User
import app.chatbot.callbacks.ChatbotProgressItem
import app.chatbot.callbacks.ChatbotSpeechItem
import app.chatbot.callbacks.ReachedStarStep
import app.chatbot.callbacks.ShimmerSize
import app.chatbot.callbacks.UniqueIdSource
import app.practice.view.InteractionState
import app.practice.view.SearchLessonsView
import androidx.lifecycle.viewModelScope
import audioplayer.AudioPlayer
import com.belriria.student.model.learning.exercise.Audio
import app.chatbot.callbacks.LinkClickHandler
import base.BaseViewModel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryArgs
import com.belriria.student.model.core.LessonType
import com.belriria.student.feature.dashboard.learning.chatbot.messages.ChatbotMessage as HelpMessage
import crash.CrashReporter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import lesson.LessonTimer
import messaging.ChatbotConversationDto
import messaging.ChatbotDto
import messaging.ChatbotLineDto
import messaging.ChatbotMessageSender
import messaging.toChatbot
import permission.PermissionRequester
import progress.ChatbotProgressModel
import resources.ResourceProvider
import settings.AppSettingsRepository
import datetime.DateTimeProvider
import translation.TranslationService
import tts.TextToSpeechAdapter
import tts.TextToSpeechSpeedFactory
import user.repository.UserRepository
import userinput.UserInputViewModel
import usersettings.UserSettingsRepository
import vibration.Vibrator

/**
 * The chatbot lesson. The bot's lines come from the backend's script through [ChatbotMessageSender]; a
 * typed answer is judged there, and a right one may reach a goal. The chat ends when every goal is
 * reached. Lines are read aloud unless silent mode is on; with automatic help on, a wrong answer brings
 * the hint.
 */
class ChatbotViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    messageSenderFactory: ChatbotMessageSender.Factory,
    private val uniqueIdSource: UniqueIdSource,
    override val userInputViewModel: UserInputViewModel,
    private val permissionRequester: PermissionRequester,
    private val dateTimeProvider: DateTimeProvider,
    private val audioPlayer: AudioPlayer,
    private val textToSpeechAdapter: TextToSpeechAdapter,
    private val reachedGoalAudioUri: String,
    private val textToSpeechSpeedFactory: TextToSpeechSpeedFactory,
    private val translationServiceFactory: TranslationService.Factory,
    private val userSettingsRepository: UserSettingsRepository,
    private val appSettingsRepository: AppSettingsRepository,
    private val lessonTimer: LessonTimer,
    private val resourceProvider: ResourceProvider,
    private val vibrator: Vibrator,
) : BaseViewModel(crashlytics, userRepository), ChatbotViewModel, SearchLessonsView by userInputViewModel {

    /**
     * One sender serves start, send and requestHint for the whole chat.
     */
    private val messageSender = messageSenderFactory.create()
    /**
     * Stays null until start succeeds, so onMessageClicked does nothing before then.
     */
    private var translationService: TranslationService? = null
    /**
     * The last text handed to speech, compared in speak to detect a repeat.
     */
    private var lastSpokenLine: String? = null

    override val actions: ActionChannel<ChatbotScreenAction> = createChannel()

    /**
     * Every change goes through update, which builds a new list, so each change reaches the chat
     * adapter's submitList as a fresh list.
     */
    private val items = MutableStateFlow<List<ChatbotListItem>>(emptyList())
    override val chatItems: StateFlow<List<ChatbotListItem>> = items.asStateFlow()

    private val chatbot = MutableStateFlow<Chatbot?>(null)
    override val viewModelChatbot: StateFlow<Chatbot?> = chatbot.asStateFlow()
    /**
     * Blocks a second start while the first is in flight. It is cleared only on failure; after
     * success the non-null chatbot keeps blocking.
     */
    private var starting = false

    /**
     * Eagerly collected, so the value is current even without a screen collecting; it holds an
     * empty list until the chatbot loads.
     */
    override val viewModelChatbotTextMessage: StateFlow<List<ChatbotAccordionItem>> =
        chatbot.map { it?.goals.orEmpty() }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Example: three goals with one reached give ChatbotProgressModel(1, 3). The value is null
     * until the chatbot loads.
     */
    override val viewModelChatbotProgressModelMessage: StateFlow<ChatbotProgressModel?> =
        chatbot.map { chatbot -> chatbot?.let { ChatbotProgressModel(it.goals.count(ChatbotGoal::isReached), it.goals.size) } }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val inputEnabled = MutableStateFlow(false)
    override val viewModelInputEnabled: StateFlow<Boolean> = inputEnabled.asStateFlow()

    override val viewModelVisible: StateFlow<Boolean> =
        chatbot.map { it != null }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Must stay below inputEnabled's declaration, since init runs in declaration order. The
     * initial false immediately puts the bar in DISABLED.
     */
    init {
        // The input bar takes typing while the chat waits for an answer, nothing otherwise.
        viewModelScope.launch {
            inputEnabled.collect { userInputViewModel.selectLessonType(if (it) InteractionState.TYPING_ONLY else InteractionState.DISABLED) }
        }
    }

    private val accordionOpen = MutableStateFlow(false)
    override val isAccordionOpen: StateFlow<Boolean> = accordionOpen.asStateFlow()

    private val lastAnswerWrong = MutableStateFlow(false)
    /**
     * Always holds two rows, HINT then TRANSLATION. Only the hint's highlight follows whether the
     * last answer was wrong.
     */
    override val helpMessages: StateFlow<List<HelpMessage>> =
        lastAnswerWrong.map { wrong ->
            listOf(
                HelpMessage(ChatbotAction(ChatbotHelpOption.HINT, isHighlighted = wrong)),
                HelpMessage(ChatbotAction(ChatbotHelpOption.TRANSLATION, isHighlighted = false)),
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    override fun start(lessonId: Long) {
        if (chatbot.value != null || starting) return
        starting = true
        viewModelScope.launch {
            // The shimmer rows are added before the request and removed on both success and
            // failure.
            val shimmer = showShimmer()
            runCatching { messageSender.start(lessonId) }
                .onSuccess { conversation ->
                    shimmer.forEach(::removeItem)
                    val started = conversation.chatbot?.toChatbot() ?: error("The conversation has no chatbot")
                    chatbot.value = started
                    // Translates from the lesson's language into its translation language, for
                    // tapped lines.
                    translationService = translationServiceFactory.create(from = started.language, to = started.translationLanguage)
                    textToSpeechAdapter.setLanguage(started.language)
                    lessonTimer.start()
                    showBotLines(conversation.messages)
                    // A conversation that is already finished leaves input disabled.
                    inputEnabled.value = !conversation.finished
                }
                .onFailure { error ->
                    shimmer.forEach(::removeItem)
                    // Clearing the flag lets the retry callback run start again.
                    starting = false
                    handleError(error) { start(lessonId) }
                }
        }
    }

    /**
     * The text is trimmed first: "  hi " sends "hi". A blank entry, or any entry while input is
     * disabled, is dropped, and the field is cleared only when something is sent.
     */
    override fun onSendClicked() {
        val input = userInputViewModel.getTextInput()
        val text = input.value.trim()
        if (text.isEmpty() || !inputEnabled.value) return
        input.value = ""
        sendAnswer(text)
    }

    /** The input bar's send (its button and the keyboard's send key). */
    override fun clearFilters() = onSendClicked()

    override fun onChoiceClicked(choice: ChatbotChoice) {
        // Uses the same gate as typed answers, so a choice is ignored while a reply is pending.
        if (inputEnabled.value) sendAnswer(choice.text)
    }

    private fun sendAnswer(text: String) {
        // Disabled first, so no second answer can be sent until the reply arrives or the send
        // fails.
        inputEnabled.value = false
        accordionOpen.value = false
        val answer = ChatbotAnswer(uniqueIdSource.next(), text)
        // The answer shows at once, before the typing row and the reply.
        items.update { it + answer }
        viewModelScope.launch {
            val typing = showTyping()
            runCatching { messageSender.send(text) }
                .onSuccess { reply ->
                    removeItem(typing)
                    onReply(answer, reply)
                }
                .onFailure { error ->
                    removeItem(typing)
                    // On failure the chat goes back to its state before the send; the retry
                    // resends the same text, which appends a new answer row.
                    removeItem(answer)
                    inputEnabled.value = true
                    handleError(error) { sendAnswer(text) }
                }
        }
    }

    private suspend fun onReply(answer: ChatbotAnswer, reply: ChatbotConversationDto) {
        // A missing correct flag counts as wrong, which also highlights the hint.
        val isCorrect = reply.correct == true
        lastAnswerWrong.value = !isCorrect
        replaceItem(answer.copy(feedback = ChatbotFeedback(isCorrect = isCorrect, shouldAnimate = true)))
        val updated = reply.chatbot?.toChatbot()
        reply.reachedGoalIds.orEmpty().forEach { goalId ->
            val progress = chatbot.value?.goals?.count { it.isReached || it.id == goalId } ?: 0
            handleReachedStar(ReachedStarStep(goalId, progress))
        }
        // A chatbot sent with the reply replaces the goals marked locally above.
        if (updated != null) chatbot.value = updated
        showBotLines(reply.messages)
        // A finished chat returns before input is enabled again, so the chat stays locked.
        if (reply.finished) {
            lessonTimer.pause()
            val stars = reply.stars ?: 0
            val finishedChatbot = chatbot.value
            // progression is integer percent of MAX_STARS: 2 stars give 200 / 3 = 66, and missing
            // stars give 0. previousReachedGoals are the ids of reached goals as strings.
            val summaryArgs = LessonResultSummaryArgs(
                lessonType = if (finishedChatbot is AiChatbot) LessonType.AI_CHAT_BOT else LessonType.CHAT_BOT,
                sessionId = "chatbot-${reply.id}",
                progression = stars * 100 / MAX_STARS,
                previousReachedGoals = finishedChatbot?.goals.orEmpty().filter { it.isReached }.map { it.id.toString() }.toSet(),
                assignmentId = null,
            )
            // The lesson id falls back to 0 when no chatbot is held.
            actions.send(ChatbotScreenAction.Finish(finishedChatbot?.lessonId ?: 0L, stars, lessonTimer.elapsedMillis(), summaryArgs))
            return
        }
        inputEnabled.value = true
        // The automatic hint appears only after a wrong answer and only when that setting is on,
        // reading its current value.
        if (!isCorrect && appSettingsRepository.getAutomaticChatbotHelpEnabled().first()) showHint()
    }

    /** Marks the goal reached: the reached-goal sound (unless silent) and an animated star. */
    suspend fun handleReachedStar(step: ReachedStarStep?) {
        // A null step does nothing, with no sound and no star.
        step ?: return
        if (!appSettingsRepository.getSilentModeEnabled().first()) audioPlayer.play(Audio(reachedGoalAudioUri), resume = false)
        // Both chatbot kinds are copied with the goal reached; with no chatbot loaded it stays
        // null.
        chatbot.update { current ->
            when (current) {
                is StandardChatbot -> current.copy(goals = current.goals.reach(step.goalId))
                is AiChatbot -> current.copy(goals = current.goals.reach(step.goalId))
                null -> null
            }
        }
        // Earlier progress rows stop animating, so only the newly appended row animates.
        items.update { list ->
            list.map { if (it is ChatbotProgressItem) it.copy(isAnimated = false) else it } +
                ChatbotProgressItem(uniqueIdSource.next(), step.progress, isAnimated = true)
        }
    }

    /**
     * An id that matches no goal leaves the list unchanged.
     */
    private fun List<ChatbotGoal>.reach(goalId: Int) = map { if (it.id == goalId) it.copy(isReached = true) else it }

    override fun onHelpItemClicked(option: ChatbotHelpOption) {
        when (option) {
            ChatbotHelpOption.HINT -> viewModelScope.launch { showHint() }
            ChatbotHelpOption.TRANSLATION -> {
                // Picks the newest bot line that is not a hint and translates it as if it had been
                // tapped; with no such line nothing happens.
                val lastLine = items.value.lastOrNull { it is ChatbotMessage && !it.isHint } as? ChatbotMessage ?: return
                onMessageClicked(lastLine.content)
            }
        }
    }

    override fun onActionSelected(action: ChatbotAction) = onHelpItemClicked(action.option)

    private suspend fun showHint() {
        // No hint can be requested before the chatbot loads. On failure the retry launches
        // showHint again.
        if (chatbot.value == null) return
        runCatching { messageSender.requestHint() }
            .onSuccess { hint -> items.update { it + ChatbotMessage(uniqueIdSource.next(), hint, null, isHint = true) } }
            .onFailure { error -> handleError(error) { viewModelScope.launch { showHint() } } }
    }

    /** A tap on a bot line shows its translation below it (asked once, then kept). */
    override fun onMessageClicked(content: String) {
        // Found by content; when several lines share the text, the newest one is translated.
        val message = items.value.lastOrNull { it is ChatbotMessage && it.content == content } as? ChatbotMessage ?: return
        // Lines that are not clickable, or already translated, send no request, so each line is
        // translated at most once.
        if (!message.isClickable || message.translation != null) return
        val service = translationService ?: return
        viewModelScope.launch {
            runCatching { service.translate(content) }
                .onSuccess { translation ->
                    items.update { list -> list.map { if (it.id == message.id && it is ChatbotMessage) it.copy(translation = translation) else it } }
                }
                .onFailure { error -> handleError(error) { onMessageClicked(content) } }
        }
    }

    override fun onLinkClicked(url: String) {
        // The link goes out as an OpenLink action, and the screen opens it with ACTION_VIEW.
        runScoped(LinkClickHandler(this, url, 0))
    }

    /** The work "onLinkClicked" (LinkClickHandler kind 0): the screen opens the link. */
    class OnLinkClicked(
        private val viewModel: ChatbotViewModelImpl,
        private val url: String,
        @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            viewModel.actions.send(ChatbotScreenAction.OpenLink(url))
        }
    }

    override fun onAnswerClicked(answer: ChatbotAnswer) {
        viewModelScope.launch { speak(answer.text) }
    }

    override fun onAudioIconClickedForMessage(item: ChatbotListItem) {
        // Only messages, speech rows and answers carry text to read; any other row is ignored.
        val text = when (item) {
            is ChatbotMessage -> item.text
            is ChatbotSpeechItem -> item.text
            is ChatbotAnswer -> item.text
            else -> return
        }
        viewModelScope.launch { speak(text) }
    }

    /**
     * Stops the answer's feedback animation so a rebind does not replay it. An answer without
     * feedback keeps null.
     */
    override fun onFeedbackHidden(id: Long) {
        items.update { list ->
            list.map { item ->
                if (item is ChatbotAnswer && item.id == id) item.copy(feedback = item.feedback?.copy(shouldAnimate = false)) else item
            }
        }
    }

    override fun onNextObjectiveClick() {
        // The goals accordion toggles here; touching the input or the list only closes it.
        accordionOpen.update { !it }
    }

    override fun onInputTouched() {
        accordionOpen.value = false
    }

    override fun onMessageListTouched() {
        accordionOpen.value = false
    }

    /**
     * The timer and speech stop, and input closes, before the screen is told to close.
     */
    override fun closeChat() {
        lessonTimer.pause()
        textToSpeechAdapter.stop()
        inputEnabled.value = false
        actions.send(ChatbotScreenAction.Close)
    }

    /**
     * Releases speech and the audio player before the base class's own cleanup.
     */
    override fun onCleared() {
        textToSpeechAdapter.shutdown()
        audioPlayer.reset()
        super.onCleared()
    }

    /** A bot line of [phase] (for [user]) made of the [texts] strings, with [chatbot]'s avatar, as item [id]. */
    fun createMessage(texts: List<Int>, user: User, chatbot: Chatbot?, id: Int, phase: ChatbotPhase): ChatbotMessage =
        ChatbotMessage(id.toLong(), texts.joinToString("\n") { resourceProvider.getString(it) }, chatbot?.avatarUrl)

    /**
     * The avatar is read once for the whole batch. Lines without text are skipped, and each line
     * is added and handed to speech before the next one is added.
     */
    private suspend fun showBotLines(lines: List<ChatbotLineDto>?) {
        val avatarUrl = chatbot.value?.avatarUrl
        lines.orEmpty().mapNotNull { it.text }.forEach { text ->
            // A script line offers its translation on its action button (MultiTargetClickListener).
            items.update { it + ChatbotMessage(uniqueIdSource.next(), text, avatarUrl, hasAction = true) }
            speak(text)
        }
    }

    /** Reads a line aloud unless silent mode is on, at the chosen chat speed; the same line again is read slower. */
    private suspend fun speak(text: String) {
        if (appSettingsRepository.getSilentModeEnabled().first()) return
        // The rate is the factory's rate, which depends on whether this is a repeat, multiplied by
        // the user's chatbot speech rate setting.
        textToSpeechAdapter.speak(text, textToSpeechSpeedFactory.speechRate(isRepeated = text == lastSpokenLine) * appSettingsRepository.observeAppSettings().first().chatbotSpeechRate)
        // Recorded only after speaking and not in silent mode, so a repeat means the same text as
        // the last line actually spoken.
        lastSpokenLine = text
    }

    /** The chat's loading rows, as wide as bot lines of a long, a middling and a short line. */
    private fun showShimmer(): List<ChatbotListItem.Shimmer> =
        listOf(ShimmerSize.LARGE, ShimmerSize.MEDIUM, ShimmerSize.SMALL)
            .map { ChatbotListItem.Shimmer(uniqueIdSource.next(), it) }
            .also { shimmer -> items.update { it + shimmer } }

    /**
     * The typing row stands in for the reply; sendAnswer removes it by id whether the send
     * succeeds or fails.
     */
    private fun showTyping(): ChatbotLottieItem =
        ChatbotLottieItem(uniqueIdSource.next()).also { typing -> items.update { it + typing } }

    private fun removeItem(item: ChatbotListItem) {
        // Matches by id, so a copy with the same id (a judged answer, for example) is removed as
        // well.
        items.update { list -> list.filterNot { it.id == item.id } }
    }

    private fun replaceItem(item: ChatbotListItem) {
        // An id with no match leaves the list unchanged, and the replacement keeps its position.
        items.update { list -> list.map { if (it.id == item.id) item else it } }
    }

    companion object {
        /**
         * The most stars a chat can give, which is the base of the summary's percentage.
         */
        private const val MAX_STARS = 3
    }
}
