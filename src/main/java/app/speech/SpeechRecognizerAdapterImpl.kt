package app.speech

/** A recogniser that is told of each attempt (ScreenCallback1's last kind); no screen of the code names one. */
interface SpeechRecognizerAdapterImpl {
    /** One recognition attempt, as the recogniser reports it. */
    interface AttemptInfo

    fun handleAttemptInfo(info: AttemptInfo): Any?
}
