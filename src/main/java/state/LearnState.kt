package state

import app.learn.LessonProgress

/** What the Learn header shows: the current level's [content]. */
data class LearnState(val content: LearnContent?)

data class LearnContent(val progress: LessonProgress?)
