package com.belriria.student.model.learning.lesson

import com.belriria.student.model.core.LessonType
import com.belriria.student.model.core.TargetLanguage
import java.io.Serializable

/** What the intro dialog of a kind of lesson shows: the lesson's type, the language learnt, and a video. */
data class LessonIntroArgs(
    val lessonType: LessonType,
    val targetLanguage: TargetLanguage,
    val hasVideo: Boolean,
) : Serializable
