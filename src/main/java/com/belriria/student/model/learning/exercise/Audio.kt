package com.belriria.student.model.learning.exercise

import audioplayer.PlaybackSpeed

/** An audio clip of an exercise or expression, at the speed it is to be played. */
data class Audio(
    val url: String,
    val playbackSpeed: PlaybackSpeed = PlaybackSpeed.NORMAL,
)
