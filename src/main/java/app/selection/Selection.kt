package app.selection

/** Something a user can pick in a list: a language, a course, a level, or none of them. */
interface Selection
