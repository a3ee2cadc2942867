package app.lesson.content

/** What a lesson's content plays: an audio (shown in the audio player) or a video (in the YouTube player). */
enum class ContentType {
    AUDIO,
    VIDEO,
}
