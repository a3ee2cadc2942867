package app.lesson.content

/** What a lesson's content asks of the user: to watch the video or to listen to the audio, and write. */
enum class InstructionType {
    VIDEO,
    AUDIO,
}
