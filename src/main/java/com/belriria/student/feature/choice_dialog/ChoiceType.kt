package com.belriria.student.feature.choice_dialog

import auth.state.ButtonStyle
import com.belriria.student.R

/** The choice dialogs: their picture, title, description and buttons (their style and labels). */
enum class ChoiceType(
    val illustrationRes: Int,
    val title: Int,
    val htmlDescriptionRes: Int?,
    private val descriptionRes: Int,
    val isCancellable: Boolean,
    val primaryButtonStyle: ButtonStyle,
    val primaryButtonText: Int = android.R.string.ok,
    val secondaryButtonText: Int = android.R.string.cancel,
) {
    /** Marketing and analytics consent: accept both, or neither. */
    CONSENT(R.drawable.ic_consent, R.string.consent_choice_title, null, R.string.consent_choice_description, false, ButtonStyle.PRIMARY,
        R.string.consent_choice_accept, R.string.consent_choice_decline),

    /** Leave the lesson (its progress is lost), or stay. */
    LESSON_EXIT(R.drawable.ic_consent, R.string.lesson_exit_choice_title, null, R.string.lesson_exit_choice_description, true, ButtonStyle.SECONDARY),

    /** Leave the final review, or stay. */
    FINAL_REVIEW_EXIT(R.drawable.ic_consent, R.string.lesson_exit_choice_title, null, R.string.final_review_exit_choice_description, true, ButtonStyle.SECONDARY);

    /** The plain description (a string resource id) where there is no HTML one. */
    fun description(): Any = descriptionRes
}
