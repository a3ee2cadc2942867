package vibration

import android.content.Context
import android.os.VibrationEffect

/** [Vibrator] over the device's vibrator: plays the pattern's waveform once. */
class DeviceVibrator(context: Context) : Vibrator {
    @Suppress("DEPRECATION")
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as android.os.Vibrator

    override fun vibrate(pattern: VibrationPattern) {
        if (vibrator.hasVibrator()) vibrator.vibrate(VibrationEffect.createWaveform(pattern.timings, -1))
    }
}
