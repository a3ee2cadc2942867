package com.belriria.student.feature.dashboard.learning.exercise.fill_the_gap.model

/** A YouTube clip of an exercise: the video's id and the part to play, in seconds. */
data class YouTubeVideo(
    val videoId: String,
    val startTime: Float? = null,
    val endTime: Float? = null,
)
