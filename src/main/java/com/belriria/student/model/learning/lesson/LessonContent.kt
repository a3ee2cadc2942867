package com.belriria.student.model.learning.lesson

/** The explanation a lesson comes with (its grammar or vocabulary notes), shown from the lesson menu. */
data class LessonContent(
    val title: String?,
    val text: String?,
)
