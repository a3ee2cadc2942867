/*
 * Carries the guide sheet's topicId through a navigation Bundle; fromBundle reads it back.
 */
package conversationguide

import android.os.Bundle
import androidx.navigation.NavArgs

/** The guide sheet's argument: the chat lesson (topic) whose conversation it guides. */
class ConversationGuideFragmentArgs(private val topicId: Long) : NavArgs {
    fun getTopicId(): Long = topicId

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ConversationGuideFragmentArgs {
            bundle.classLoader = ConversationGuideFragmentArgs::class.java.classLoader
            // A missing key throws rather than defaulting, because getLong would otherwise return
            // 0 without complaint.
            if (!bundle.containsKey("topicId")) {
                throw IllegalArgumentException("Required argument \"topicId\" is missing and does not have an android:defaultValue")
            }
            return ConversationGuideFragmentArgs(bundle.getLong("topicId"))
        }
    }
}
