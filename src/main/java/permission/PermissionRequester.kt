package permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Tells whether the microphone, which spoken answers need, may be used. */
interface PermissionRequester {
    fun check(): PermissionStatus
}

enum class PermissionStatus {
    GRANTED, DENIED;

    fun isDenied(): Boolean = this == DENIED
}

/** Reads the record-audio permission from the system. */
class MicrophonePermissionRequester(private val context: Context) : PermissionRequester {
    override fun check(): PermissionStatus =
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            PermissionStatus.GRANTED
        } else {
            PermissionStatus.DENIED
        }
}
