package com.belriria.student.model.learning.exercise

import model.ExerciseType

/** One exercise of a lesson, as shown in one session (the backend evaluates answers per session). */
interface Exercise {
    val id: Long
    val sessionId: String
    val type: ExerciseType
}
