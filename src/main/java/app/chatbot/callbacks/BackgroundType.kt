package app.chatbot.callbacks

/** The place of a row in its group, which picks its rounded corners: first, in between, last. */
enum class BackgroundType { FIRST, NORMAL, LAST }
