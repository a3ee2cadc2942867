package com.belriria.student.model.core

/** What kind of lesson the lesson player opens; the backend names each lesson's type with one of these. */
enum class LessonType {
    CHAT_BOT,
    AI_CHAT_BOT,
    EXPRESSION_LEARNER,
    EXPRESSION_EXERCISE,
    GRAMMAR,
    GRAMMAR_PRACTICE,
    VOCABULARY_PRACTICE,
    CHECKPOINT,
    AUDIO_VIDEO_LESSON,
    BONUS_LESSON,
    PRONUNCIATION,
    PA_EXAM_FOR_TOPIC,
    PA_EXAM_FOR_LEVEL,
    ONBOARDING_LESSON,
    PLACEMENT_TEST,
    WEEKLY,
    LEVEL_UP,
}
