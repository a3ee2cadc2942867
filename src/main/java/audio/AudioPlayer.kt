package audio

/** Plays a sound from its address. */
interface AudioPlayer {
    fun play(uri: String)
}
