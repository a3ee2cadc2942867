/*
 * Maps the arguments of a lesson about to start to the setting that records its intro was shown,
 * one flag per kind of intro. Several lesson types share one flag, and any type not listed gets
 * null.
 */
package intro

import com.belriria.student.model.core.LessonType
import com.belriria.student.model.learning.lesson.LessonIntroArgs
import usersettings.LessonIntroType

/** The intro a kind of lesson shows once, named by the setting that keeps it shown; null for a kind with none. */
object LessonIntroMapper {
    fun map(args: LessonIntroArgs): LessonIntroType? = when (args.lessonType) {
        // Expression learning, vocabulary practice and expression exercises all map to this one
        // flag.
        LessonType.EXPRESSION_LEARNER, LessonType.VOCABULARY_PRACTICE, LessonType.EXPRESSION_EXERCISE -> LessonIntroType.EXPRESSION_LEARNER_INTRO_SHOWN
        LessonType.GRAMMAR, LessonType.GRAMMAR_PRACTICE -> LessonIntroType.GRAMMAR_LESSON_INTRO_SHOWN
        // For example, an AUDIO_VIDEO_LESSON with hasVideo false maps to AUDIO_LESSON_INTRO_SHOWN,
        // so audio and video lessons keep separate flags.
        LessonType.AUDIO_VIDEO_LESSON -> if (args.hasVideo) LessonIntroType.VIDEO_LESSON_INTRO_SHOWN else LessonIntroType.AUDIO_LESSON_INTRO_SHOWN
        LessonType.CHAT_BOT -> LessonIntroType.CHATBOT_LESSON_INTRO_SHOWN
        LessonType.AI_CHAT_BOT -> LessonIntroType.AI_CHATBOT_LESSON_INTRO_SHOWN
        LessonType.CHECKPOINT -> LessonIntroType.CHECKPOINT_LESSON_INTRO_SHOWN
        LessonType.BONUS_LESSON -> LessonIntroType.BONUS_LESSON_INTRO_SHOWN
        LessonType.WEEKLY -> LessonIntroType.WEEKLY_LESSON_INTRO_SHOWN
        LessonType.PRONUNCIATION -> LessonIntroType.PRONUNCATION_LESSON_INTRO_SHOWN
        LessonType.PLACEMENT_TEST -> LessonIntroType.PLACEMENT_TEST_INTRO_SHOWN
        else -> null
    }
}
