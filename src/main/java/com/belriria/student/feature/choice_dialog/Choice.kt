package com.belriria.student.feature.choice_dialog

import android.os.Parcel
import android.os.Parcelable

/**
 * The answers of the app's choice dialogs. The lesson's exit dialogs answer with their [type] and
 * whether the user [confirmed] leaving; the profile dialogs answer with the choice itself. Passed
 * between screens as a Parcelable (by name).
 */
enum class Choice(val type: ChoiceType? = null, val confirmed: Boolean = false) : Parcelable {
    REPLACED_B2C_WITH_DKT_PROFILE,
    CONTINUE_WITH_OLD_B2C_USER,
    CONTINUE_WITH_OLD_DKT_PROFILE,
    CHANGE_DKT_PROFILE,
    CHANGE_B2C_PROFILE,
    CANCEL_B2C_PROFILE_CHANGE,
    CHANGE_SOURCE_TO_TARGET_LANGUAGE,
    DISMISS_PUSH_NOTIFICATIONS,
    LESSON_EXIT_CONFIRMED(ChoiceType.LESSON_EXIT, confirmed = true),
    LESSON_EXIT_CANCELLED(ChoiceType.LESSON_EXIT, confirmed = false),
    FINAL_REVIEW_EXIT_CONFIRMED(ChoiceType.FINAL_REVIEW_EXIT, confirmed = true),
    FINAL_REVIEW_EXIT_CANCELLED(ChoiceType.FINAL_REVIEW_EXIT, confirmed = false);

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Choice> {
            override fun createFromParcel(source: Parcel): Choice = valueOf(source.readString()!!)
            override fun newArray(size: Int): Array<Choice?> = arrayOfNulls(size)
        }
    }
}

/** The answer to the exit dialog of [type]: leave ([confirmed]) or stay. */
fun Choice(type: ChoiceType, confirmed: Boolean): Choice =
    Choice.entries.first { it.type == type && it.confirmed == confirmed }
