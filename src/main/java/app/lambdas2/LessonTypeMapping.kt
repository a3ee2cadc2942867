/*
 * Translates each LessonCategory into a LessonType through a when with no else branch, so a new
 * category without its own branch fails to compile.
 */
package app.lambdas2

import com.belriria.student.model.core.LessonType
import learn.LessonCategory

/**
 * Маппинг LessonCategory в LessonType
 */
fun LessonCategory.toLessonType(): LessonType = when (this) {
    LessonCategory.CHAT_BOT -> LessonType.CHAT_BOT
    LessonCategory.AI_CHAT_BOT -> LessonType.AI_CHAT_BOT
    LessonCategory.EXPRESSION_LEARNER -> LessonType.EXPRESSION_LEARNER
    LessonCategory.GRAMMAR -> LessonType.GRAMMAR
    LessonCategory.CHECKPOINT -> LessonType.CHECKPOINT
    // AUDIO and VIDEO both map to AUDIO_VIDEO_LESSON, so this mapping cannot be reversed for those
    // two categories.
    LessonCategory.AUDIO -> LessonType.AUDIO_VIDEO_LESSON
    LessonCategory.VIDEO -> LessonType.AUDIO_VIDEO_LESSON
    LessonCategory.BONUS -> LessonType.BONUS_LESSON
    LessonCategory.PRONUNCIATION -> LessonType.PRONUNCIATION
    LessonCategory.PA_EXAM_FOR_TOPIC -> LessonType.PA_EXAM_FOR_TOPIC
    LessonCategory.PA_EXAM_FOR_LEVEL -> LessonType.PA_EXAM_FOR_LEVEL
}
