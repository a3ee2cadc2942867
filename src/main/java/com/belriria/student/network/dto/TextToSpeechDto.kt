/*
 * Carries base64-free text audio content from the speech API response and lets it be passed
 * between Android components as a Parcelable by writing and reading its single string.
 */
package com.belriria.student.network.dto

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TextToSpeechDto(
    @SerializedName("audioContent")
    val audioContent: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(audioContent)
    }

    override fun describeContents(): Int {
        return 0
    }

    class TextToSpeechDtoCreator : Parcelable.Creator<TextToSpeechDto> {

        /**
         * Throws if the parcel holds a null string.
         */
        override fun createFromParcel(parcel: Parcel): TextToSpeechDto {
            return TextToSpeechDto(
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<TextToSpeechDto?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Exposes CREATOR as a static field, which Android looks up when recreating the object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TextToSpeechDto> = TextToSpeechDtoCreator()
    }
}
