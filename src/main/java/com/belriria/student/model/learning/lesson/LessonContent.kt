package com.belriria.student.model.learning.lesson

import app.lesson.content.InstructionType

/**
 * The explanation a lesson comes with (its grammar or vocabulary notes), shown from the lesson menu; an audio or
 * video lesson's content also says what to do with it ([instruction]).
 */
data class LessonContent(
    val title: String?,
    val text: String?,
    val instruction: InstructionType? = null,
)
