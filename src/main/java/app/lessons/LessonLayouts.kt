package app.lessons

import com.belriria.student.R

/** The row layout of a practice lesson list's view type (LessonItemBinder's): the level header, or a lesson row. */
fun layoutForViewType(viewType: Int): Int =
    if (viewType == 1) R.layout.practice_lesson_header else R.layout.practice_lesson_item
