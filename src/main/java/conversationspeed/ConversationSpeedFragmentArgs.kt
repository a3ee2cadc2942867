package conversationspeed

import android.os.Bundle
import androidx.navigation.NavArgs

/** The speed sheet's argument: the chat lesson (topic) whose chatbot's speed is set (DrariRiaEvents passes "topicId"). */
class ConversationSpeedFragmentArgs(private val topicId: Long) : NavArgs {
    fun getTopicId(): Long = topicId

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ConversationSpeedFragmentArgs {
            bundle.classLoader = ConversationSpeedFragmentArgs::class.java.classLoader
            if (!bundle.containsKey("topicId")) {
                throw IllegalArgumentException("Required argument \"topicId\" is missing and does not have an android:defaultValue")
            }
            return ConversationSpeedFragmentArgs(bundle.getLong("topicId"))
        }
    }
}
