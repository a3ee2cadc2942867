package com.belriria.student.model.learning.expression

import com.belriria.student.model.learning.exercise.Audio

/** An expression of the course: its text, translation and recording, and whether the user starred it. */
data class Expression(
    val id: Long,
    val expression: String,
    val translation: String,
    val audio: Audio,
    val isFavourite: Boolean = false,
)
