package app.chatbot.callbacks

/** How wide a chat shimmer row is drawn while the chat loads. */
enum class ShimmerSize { SMALL, MEDIUM, LARGE }
