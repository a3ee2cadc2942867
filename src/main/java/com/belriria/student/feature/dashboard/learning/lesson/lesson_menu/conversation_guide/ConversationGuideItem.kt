/*
 * Holds one conversation guide list entry as just an Int id, exposed through HasId, so it can be
 * put in a Parcel and read back.
 */
package com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.conversation_guide

import auth.state.HasId

import android.os.Parcel
import android.os.Parcelable

data class ConversationGuideItem(override val id: Int) : HasId, Parcelable {

    /**
     * Only the id is written, and createFromParcel reads it back in the same order, so any new
     * field must be added to both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ConversationGuideItem> {
        override fun createFromParcel(parcel: Parcel): ConversationGuideItem {
            return ConversationGuideItem(parcel.readInt())
        }

        override fun newArray(size: Int): Array<ConversationGuideItem?> {
            return arrayOfNulls(size)
        }
    }
}
