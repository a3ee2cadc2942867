package com.belriria.student.model.learning.lesson

/** Where the lesson player is. */
enum class LessonState { LOADING, INTRO, EXERCISE, PAUSED, FINISHED }
