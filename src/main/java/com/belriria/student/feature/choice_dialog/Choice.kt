package com.belriria.student.feature.choice_dialog

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What a choice dialog asks. */
enum class ChoiceType { LESSON_EXIT, FINAL_REVIEW_EXIT }

/** The user's answer to a choice dialog: [confirmed] for the dialog's main action (leave the lesson). */
@Parcelize
data class Choice(val type: ChoiceType, val confirmed: Boolean) : Parcelable
