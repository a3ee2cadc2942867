/*
 * Review events for the app, a lesson and a mini-grammar exercise, each an AnalyticsEvent whose
 * params carry the rating's name (null when there is no rating), the text and the user id.
 */
package analytics

enum class ReviewRating { LIKE, DISLIKE }

/** A review of the app: its rating (null when only a text was given) and text. */
data class BasicReviewEvent(val reviewRating: ReviewRating?, val description: String?, val userId: String) :
    AnalyticsEvent("review_app", mapOf("rating" to reviewRating?.name, "description" to description, "user_id" to userId))

/**
 * Like the app review, plus the reviewed lesson's id under lesson_id.
 */
data class LessonReviewEvent(val reviewRating: ReviewRating?, val description: String?, val userId: String, val lessonId: Long) :
    AnalyticsEvent("review_lesson", mapOf("rating" to reviewRating?.name, "description" to description, "user_id" to userId, "lesson_id" to lessonId))

/**
 * Adds the exercise id and a free-form source to the lesson review's parameters.
 */
data class MiniGrammarReviewEvent(
    val reviewRating: ReviewRating?,
    val description: String?,
    val userId: String,
    val lessonId: Long,
    val exerciseId: Long,
    val source: String,
) : AnalyticsEvent(
    "review_mini_grammar",
    mapOf("rating" to reviewRating?.name, "description" to description, "user_id" to userId, "lesson_id" to lessonId, "exercise_id" to exerciseId, "source" to source),
)
