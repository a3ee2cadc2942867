package com.belriria.student.feature.dashboard.practice.practice_lessons

/** The two practice lesson lists (the order is the binding's: grammar first). */
enum class PracticeLessonsType {
    GRAMMAR,
    CONVERSATION,
}
