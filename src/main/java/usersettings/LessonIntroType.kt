/*
 * Maps each user setting to the one string that both the backend and the local store use for it.
 * Going out, an entry's key is sent. Coming back, fromKey turns a key into its entry. A key the
 * enum does not list has no entry, so UserSettingsRepositoryImpl.save drops it instead of storing
 * it.
 */
package usersettings

/** The keys of the user's settings: flags the backend keeps per user, named as it names them. */
enum class LessonIntroType(val key: String) {
    /**
     * Each key string is both stored and sent as written. Changing one leaves any value saved
     * under the old string unread, and getBoolean then answers its default.
     */
    AI_CHATBOT_LESSON_INTRO_SHOWN("ai_chatbot_lesson_intro_shown"),
    ANALYTICAL_CONSENT_ACCEPTED("analytical_consent_accepted"),
    AUDIO_LESSON_INTRO_SHOWN("audio_lesson_intro_shown"),
    BONUS_LESSON_INTRO_SHOWN("bonus_lesson_intro_shown"),
    CHATBOT_LESSON_INTRO_SHOWN("chatbot_lesson_intro_shown"),
    CHECKPOINT_LESSON_INTRO_SHOWN("checkpoint_lesson_intro_shown"),
    CONSENT_MODE_REQUEST_SHOWN("consent_mode_request_shown"),
    EXPRESSION_LEARNER_INTRO_SHOWN("expression_learner_intro_shown"),
    FIRST_TIME_ISLAND_ANALYTICS_SENT("first_time_island_analytics_sent"),
    FLASHCARD_LIKE_TOOLTIP_SHOWN("flashcard_like_tooltip_shown"),
    GRAMMAR_LESSON_INTRO_SHOWN("grammar_lesson_intro_shown"),
    GRAMMAR_LESSON_NO_CONTENT_INTRO_SHOWN("grammar_lesson_no_content_intro_shown"),
    LAST_ENGLISH_IS_KIDS("last_english_is_kids"),
    MARKETING_CONSENT_ACCEPTED("marketing_consent_accepted"),
    NEED_TO_SEND_CHARGED_ALERT("need_to_send_charged_alert"),
    PLACEMENT_TEST_INTRO_SHOWN("placement_test_intro_shown"),
    PRACTICE_COMPONENTS_TOOLTIP_FLOW_SHOWN("practice_components_tooltip_flow_shown"),
    PROFILE_SETTINGS_TOOLTIP_SHOWN("profile_settings_tooltip_shown"),
    PRONUNCATION_LESSON_INTRO_SHOWN("pronunciation_lesson_intro_shown"),
    REGISTERED_WITH_AT_LEAST_APP_VERSION_5("registered_with_at_least_app_version_5"),
    SHOW_REX_NEW_APP_REVIEW("show_rex_new_app_review"),
    SLOW_AUDIO_PLAYBACK("slow_audio_playback"),
    STREAK_INTRO_SHOWN("streak_intro_shown"),
    STREAK_WIDGET_INTRO_SHOWN("streak_widget_intro_shown"),
    TEACHBOT_EXPRESSION_LEARNER_INTRO_SHOWN("teachbot_expression_learner_intro_shown"),
    VIDEO_LESSON_INTRO_SHOWN("video_lesson_intro_shown"),
    WEEKLY_LESSON_INTRO_SHOWN("weekly_lesson_intro_shown");

    companion object {
        /**
         * This is a linear, case-sensitive search over the entries. For example,
         * fromKey("streak_intro_shown") gives STREAK_INTRO_SHOWN, but "Streak_intro_shown" gives
         * null.
         */
        fun fromKey(key: String): LessonIntroType? = entries.find { it.key == key }
    }
}
