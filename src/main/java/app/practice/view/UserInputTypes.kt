package app.practice.view

import com.belriria.student.model.core.TargetLanguage

/** The send/record button of the answer input. */
enum class SendButtonState { SR_STARTED, SR_LOADING, SR_IDLE, SUBMIT_DISABLED, SEND_DISABLED, SUBMIT, SEND }

/** What the answer input takes: speech and typing, typing only, or nothing (answers are picked). */
enum class InteractionState { ENABLED, TYPING_ONLY, DISABLED }

enum class InputHintType { SR_LISTENING, TYPE_ANSWER, SELECT_OPTION }

data class UserInputArguments(
    val targetLanguage: TargetLanguage,
    val isSrEnabled: Boolean,
    val characterLimit: Int?,
)
