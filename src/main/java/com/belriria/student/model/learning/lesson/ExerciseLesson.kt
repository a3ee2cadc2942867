package com.belriria.student.model.learning.lesson

import app.lambdas.ThrowingDispatchFunction
import com.belriria.student.model.learning.exercise.Exercise

/** A lesson with its exercises, which [makeExercises] makes when they are first asked for. */
class ExerciseLesson(val lesson: Lesson, private val makeExercises: (Lesson) -> List<Exercise>) {

    @Suppress("UNCHECKED_CAST")
    val exercises: List<Exercise> by lazy { ThrowingDispatchFunction(this, 3).invoke() as List<Exercise> }

    companion object {
        @JvmStatic
        fun createExercises(lesson: ExerciseLesson): List<Exercise> = lesson.makeExercises(lesson.lesson)
    }
}
