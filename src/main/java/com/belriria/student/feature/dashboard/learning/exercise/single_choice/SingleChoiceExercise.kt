/*
 * Exercise models holding a list of Question and an optional Audio. The two multiple-choice
 * classes add no fields and pass every value straight to SingleChoiceExercise, so they differ only
 * by class and by the type passed in.
 */
package com.belriria.student.feature.dashboard.learning.exercise.single_choice

import com.belriria.student.model.learning.exercise.Audio
import com.belriria.student.model.learning.exercise.Exercise
import model.ExerciseType
import singlechoice.Question

/** Questions with one right answer each; the multiple-choice kinds show their answers in one column. */
open class SingleChoiceExercise(
    override val id: Long,
    override val sessionId: String,
    override val type: ExerciseType,
    val questions: List<Question>,
    val audio: Audio? = null,
) : Exercise

/**
 * Takes the same values as its base; the caller supplies type as well.
 */
class MultipleChoiceReadingExercise(id: Long, sessionId: String, type: ExerciseType, questions: List<Question>, audio: Audio? = null) :
    SingleChoiceExercise(id, sessionId, type, questions, audio)

class MultipleChoiceListeningExercise(id: Long, sessionId: String, type: ExerciseType, questions: List<Question>, audio: Audio? = null) :
    SingleChoiceExercise(id, sessionId, type, questions, audio)
