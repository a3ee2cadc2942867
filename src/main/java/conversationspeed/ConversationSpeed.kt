package conversationspeed

import androidx.annotation.StringRes
import com.belriria.student.R

/** The chatbot's speech speeds the speed sheet offers; [rate] scales the speech rate of every line it reads aloud. */
enum class ConversationSpeed(val rate: Float, @StringRes val title: Int) {
    SLOW(0.7f, R.string.conversation_speed_slow),
    NORMAL(1.0f, R.string.conversation_speed_normal),
    FAST(1.3f, R.string.conversation_speed_fast);

    companion object {
        fun of(rate: Float): ConversationSpeed = entries.minBy { kotlin.math.abs(it.rate - rate) }
    }
}

/** A row of the speed sheet: a speed, and whether it is the one chosen. */
data class ConversationSpeedItem(val speed: ConversationSpeed, val isSelected: Boolean)
