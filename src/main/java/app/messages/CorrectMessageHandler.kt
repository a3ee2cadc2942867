package app.messages

/** What corrects a message (ScreenActionCallback1 kind 1 runs it as "correctMessage"); no screen of the code names one. */
interface CorrectMessageHandler {
    suspend fun correctMessage()
}
