package app.chatbot.callbacks

import com.belriria.student.R

/** Anything the chat list shows. */
interface ChatbotEntry

/** A chat entry that is a line of text (the bot's or the user's). */
interface ChatbotTextItem : ChatbotEntry

/** One row of the chat, identified by [id] for the list's diffing. */
sealed interface ChatbotListItem : ChatbotEntry {
    val id: Long

    /** A row of the loading shimmer, shown while the chat starts. */
    data class Shimmer(override val id: Long, val size: ShimmerSize) : ChatbotListItem
}

/**
 * A line of the bot. Tapping a clickable line shows its [translation] below it; [isHint] marks the
 * hint lines the user asked for.
 */
data class ChatbotMessage(
    override val id: Long,
    val text: String,
    val avatarUrl: String?,
    val translation: String? = null,
    val isClickable: Boolean = true,
    val isHint: Boolean = false,
    val hasAction: Boolean = false,
) : ChatbotListItem, ChatbotTextItem {
    val content: String get() = text
}

/** How the bot judged an answer; [shouldAnimate] until the indicator has been revealed once. */
data class ChatbotFeedback(
    val isCorrect: Boolean,
    val shouldAnimate: Boolean,
) {
    /** The indicator's look: its background, icon, text and text colour. */
    val backgroundRes: Int get() = if (isCorrect) R.drawable.bg_chatbot_item else R.drawable.bg_chatbot_item_highlighted
    val iconRes: Int get() = if (isCorrect) R.drawable.ic_exam_passed else R.drawable.ic_exam_failed
    val textRes: Int get() = if (isCorrect) R.string.chatbot_answer_right else R.string.chatbot_answer_wrong
    val textColorRes: Int get() = if (isCorrect) R.color.chatbot_item_text else R.color.chatbot_item_highlighted_text
}

/** A line the user sent, with the bot's judgement once it has arrived. */
data class ChatbotAnswer(
    override val id: Long,
    val text: String,
    val feedback: ChatbotFeedback? = null,
) : ChatbotListItem, ChatbotTextItem

/** A ready-made answer the user can tap instead of typing. */
data class ChatbotChoice(
    override val id: Long,
    val text: String,
) : ChatbotListItem

/** The bot is typing. */
data class ChatbotLottieItem(override val id: Long) : ChatbotListItem

/** Goals reached so far (1-based), shown as stars; [isAnimated] for the one just reached. */
data class ChatbotProgressItem(
    override val id: Long,
    val progress: Int,
    val isAnimated: Boolean,
) : ChatbotListItem

/** A picture the bot sends, beside its avatar. */
data class ChatbotImageMessage(
    override val id: Long,
    val imageUrl: String?,
    val avatarUrl: String?,
) : ChatbotListItem

/** A picture in the chat. */
data class ChatbotImageItem(
    override val id: Long,
    val imageUrl: String?,
) : ChatbotListItem

/** A spoken line of the bot, played on a tap of its audio icon. */
data class ChatbotSpeechItem(
    override val id: Long,
    val text: String,
    val avatarUrl: String?,
) : ChatbotListItem

/** A goal the conversation has just reached: its id and how many goals are reached now. */
data class ReachedStarStep(
    val goalId: Int,
    val progress: Int,
)
