package com.belriria.student.model.learning.exercise

import android.os.Parcelable
import audioplayer.PlaybackSpeed
import kotlinx.parcelize.Parcelize

/** An audio clip of an exercise or expression, at the speed it is to be played. */
@Parcelize
data class Audio(
    val url: String,
    val playbackSpeed: PlaybackSpeed = PlaybackSpeed.NORMAL,
) : Parcelable
