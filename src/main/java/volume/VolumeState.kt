package volume

import android.media.AudioManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The device's media volume, and whether the low-volume warning was shown in this lesson. */
class VolumeState(private val audioManager: AudioManager) {
    private var warningShown = false

    /** The media volume from 0 (off) to 1 (full). */
    fun currentVolume(): Float {
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        return if (max <= 0) 0f else audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / max
    }

    fun isWarningShown(): Boolean = warningShown

    fun markWarningShown() {
        warningShown = true
    }
}

/** Where the lesson's sound goes. */
class VolumeSource(private val audioManager: AudioManager) {
    /** True while a headset (wired or Bluetooth) takes the sound, whose own volume the device's does not tell. */
    @Suppress("DEPRECATION")
    fun observeIsAudioWorking(): Flow<Boolean> = flow {
        emit(audioManager.isWiredHeadsetOn || audioManager.isBluetoothA2dpOn)
    }
}
