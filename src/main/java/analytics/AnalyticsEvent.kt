package analytics

import com.belriria.student.model.core.LessonType
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummary
import com.belriria.student.model.learning.lesson.Lesson
import com.belriria.student.model.user.User
import source.LessonSource

/** An analytics event: its name and parameters. */
sealed class AnalyticsEvent(val name: String, val params: Map<String, Any?> = emptyMap()) {
    /** An event known by its name alone. */
    class Named(name: String) : AnalyticsEvent(name)

    /** The sales page was shown: where from, and whether the user may still start a trial. */
    data class SalesShown(val source: Source, val hasTrialPeriod: Boolean) :
        AnalyticsEvent("sales_shown", mapOf("source" to source.name.lowercase(), "has_trial" to hasTrialPeriod)) {
        enum class Source { ONBOARDING, ESP_ONBOARDING, WEEKEND, LOCKED, TIMER_EXPIRED, LEVEL_UP, SHOP, NOT_LOADED }
    }

    /** A button of the sales page. */
    data class SalesScreen(val action: Action) : AnalyticsEvent("sales_screen", mapOf("action" to action.name.lowercase())) {
        enum class Action { SALES_SCREEN_CLOSE, SALES_SCREEN_CTA }
    }


    /** A lesson was started from a list (its card tapped). */
    data class LessonStarted(
        val type: LessonType,
        val source: LessonSource,
        val isOnboarding: Boolean = false,
        val lessonId: Long? = null,
        val stickerId: Long? = null,
        val crownGoal: Boolean = false,
    ) : AnalyticsEvent("lesson_started", mapOf("type" to type.name, "source" to source.name, "lesson_id" to lessonId)) {
        /** The list callers' order: sticker, type, source, crown goal. */
        constructor(stickerId: Long?, type: LessonType, source: LessonSource, crownGoal: Boolean) :
            this(type, source, false, null, stickerId, crownGoal)
    }

    /** The lesson player opened a lesson. */
    data class LessonOpened(
        val type: LessonType,
        val source: LessonSource,
        val isOnboarding: Boolean = false,
        val lessonId: Long? = null,
        val stickerId: Long? = null,
        val crownGoal: Boolean = false,
    ) : AnalyticsEvent("lesson_opened", mapOf("type" to type.name, "source" to source.name, "lesson_id" to lessonId)) {
        /** The list callers' order: sticker, type, source, crown goal. */
        constructor(stickerId: Long?, type: LessonType, source: LessonSource, crownGoal: Boolean) :
            this(type, source, false, null, stickerId, crownGoal)
    }

    /** The lesson player loaded a lesson; kept open under its lesson type until sent (GetLessonCoroutine). */
    data class Loaded(val lessonId: Long? = null, val type: LessonType? = null, val level: Int? = null, val userLevel: Int? = null) :
        AnalyticsEvent("lesson_loaded", mapOf("lesson_id" to lessonId, "type" to type?.name, "level" to level, "user_level" to userLevel)) {
        fun withLesson(lesson: Lesson, user: User) = copy(lessonId = lesson.id, type = lesson.type, level = lesson.level, userLevel = user.currentLevel)
    }

    /** The user's first action in a loaded lesson; kept open under its lesson type until sent. */
    data class Action(val lessonId: Long? = null, val type: LessonType? = null, val level: Int? = null, val userLevel: Int? = null) :
        AnalyticsEvent("lesson_action", mapOf("lesson_id" to lessonId, "type" to type?.name, "level" to level, "user_level" to userLevel)) {
        fun withLesson(lesson: Lesson, user: User) = copy(lessonId = lesson.id, type = lesson.type, level = lesson.level, userLevel = user.currentLevel)
    }

    /** A lesson was completed: its type and the backend's evaluation (LessonResultCollector). */
    data class LessonCompleted(val type: LessonType? = null, val correctAnswers: Int? = null, val totalAnswers: Int? = null, val stars: Int? = null) :
        AnalyticsEvent("lesson_completed", mapOf("type" to type?.name, "correct_answers" to correctAnswers, "total_answers" to totalAnswers, "stars" to stars)) {
        fun withSummary(summary: LessonResultSummary) =
            copy(correctAnswers = summary.correctAnswers, totalAnswers = summary.totalAnswers, stars = summary.actualReachedStars)
    }

    /** The onboarding funnel (first launch until its end). */
    data object Onboarding : AnalyticsEvent("onboarding")

    /** The onboarding host was left (its view model cleared). */
    data object Cleared : AnalyticsEvent("onboarding_cleared")

    /** A step on the onboarding's study plan. */
    data class StudyPlan(val action: Action) : AnalyticsEvent("study_plan", mapOf("action" to action.name)) {
        enum class Action { STUDY_PLAN_CONTINUE }
    }

    /** A step the user took, by type. */
    data class Event(val type: Type) : AnalyticsEvent("event", mapOf("type" to type.name)) {
        enum class Type { TERMS_ACCEPTED }
    }

    /** A vocabulary lesson was started (from a chatbot lesson's menu, among others). */
    data class VocabularyLessonStarted(
        val vocabularyLessonId: Int?,
        override val lessonType: LessonType,
        override val lessonSource: LessonSource,
        val isBackground: Boolean,
    ) : AnalyticsEvent("vocabulary_lesson_started", mapOf("lesson_id" to vocabularyLessonId, "type" to lessonType.name, "source" to lessonSource.name)),
        LessonAnalyticsEvent

    /** The vocabulary practice of a lesson was started. */
    data class VocabularyPracticeStarted(
        val vocabularyLessonId: Int?,
        override val lessonType: LessonType,
        override val lessonSource: LessonSource,
        val isBackground: Boolean,
    ) : AnalyticsEvent("vocabulary_practice_started", mapOf("lesson_id" to vocabularyLessonId, "type" to lessonType.name, "source" to lessonSource.name)),
        LessonAnalyticsEvent

    /** A sign-in was started, with its provider, from onboarding or the settings. */
    data class Login(val method: Method, val source: Source = Source.ONBOARDING) :
        AnalyticsEvent("login", mapOf("method" to method.name, "source" to source.name)) {
        enum class Method { FACEBOOK, GOOGLE, DKT, ORGANIZATION_CODE, TRIAL }
        enum class Source { ONBOARDING, SETTINGS }

        /** The settings callers' order: source, then the provider. */
        constructor(source: Source, provider: Method) : this(provider, source)
    }

    /** The settings were left for the DKT sign-in. */
    data object Dismiss : AnalyticsEvent("dismiss")

    /** The DKT sign-in button was tapped. */
    data object DktButtonClicked : AnalyticsEvent("dkt_button_clicked")

    /** The Learn screen saw the user's subscription charge notice. */
    data object ChargedAlertShown : AnalyticsEvent("charged_alert_shown")

    /** The user opened the Learn screen for the first time. */
    data object FirstTimeOnIsland : AnalyticsEvent("first_time_on_island")

    /** An event that lasts: begun at [startTime], taking [duration] (milliseconds), set when it ends. */
    data class TimedEvent(val eventName: String, val startTime: Long, val duration: Long = 0) :
        AnalyticsEvent(eventName, mapOf("duration" to duration))

    /** A level was chosen in the level chooser (-1: the placement test). */
    data class LevelSelected(val level: Int) : AnalyticsEvent("level_selected", mapOf("level" to level))

    data class PlacementTestStarted(val levelName: String?, val lessonType: LessonType, val screen: Screen, val success: Boolean) :
        AnalyticsEvent("placement_test_started", mapOf("screen" to screen.name, "success" to success))

    data class PlacementTestFinished(val levelName: String?, val lessonType: LessonType, val screen: Screen, val success: Boolean) :
        AnalyticsEvent("placement_test_finished", mapOf("level" to levelName, "screen" to screen.name, "success" to success))

    /** The user's course: its languages and how many levels are open. */
    data class UserCourse(val targetLanguage: String?, val sourceLanguage: String?, val openLevels: Int) :
        AnalyticsEvent("user_course", mapOf("target_language" to targetLanguage, "source_language" to sourceLanguage, "open_levels" to openLevels))

    /** The onboarding wizard's picks: the target language or course, the source language, the level (-1: none). */
    data class TargetLanguageSelected(val code: String) : AnalyticsEvent("target_language_selected", mapOf("code" to code))
    data class SourceLanguageSelected(val code: String) : AnalyticsEvent("source_language_selected", mapOf("code" to code))
    /** An attempt of the pronunciation exercise: the recognizer's result and the evaluation of the answer. */
    data class Pronunciation(
        val microphoneError: Boolean = false,
        val speechNotRecognized: Boolean = false,
        val errorCode: Int? = null,
        val recognizedText: String? = null,
        val evaluation: auth.state.ExerciseResult<*>? = null,
    ) : AnalyticsEvent(
        "pronunciation",
        mapOf(
            "microphone_error" to microphoneError, "speech_not_recognized" to speechNotRecognized, "error_code" to errorCode,
            "recognized_text" to recognizedText, "correct" to (evaluation?.data as? audio.AudioInfo)?.isCorrect,
        ),
    )

    data class LanguageLevelSelected(val level: Int) : AnalyticsEvent("language_level_selected", mapOf("level" to level))
}
