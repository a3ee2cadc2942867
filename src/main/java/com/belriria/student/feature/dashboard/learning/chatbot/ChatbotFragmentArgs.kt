package com.belriria.student.feature.dashboard.learning.chatbot

import android.os.Bundle

/** The chat screen's argument: the lesson whose chatbot it talks to. */
data class ChatbotFragmentArgs(val lessonId: Long) {
    fun toBundle(): Bundle = Bundle().apply { putLong(LESSON_ID, lessonId) }

    companion object {
        const val LESSON_ID = "lessonId"

        @JvmStatic
        fun fromBundle(bundle: Bundle): ChatbotFragmentArgs = ChatbotFragmentArgs(bundle.getLong(LESSON_ID))
    }
}
