package learning

import app.lesson.coroutines.LessonSharedViewModel

/** The lesson player's view model as its exercise screens name it: they share the player's instance. */
typealias SharedExerciseViewModel = LessonSharedViewModel
