/*
 * Runnable that stores a kind code and two untyped values and, on run, casts them to the types
 * kind expects and makes one call; kinds outside 0–8 take the sensor-event branch. Kind 0 is the
 * one multi-step branch: it replays stored Graph callbacks and then notifies the request batch's
 * own callbacks.
 */
package app.dispatch

import analytics.MetricsReporter
import android.content.Context
import android.hardware.SensorEvent
import android.media.metrics.PlaybackMetrics
import android.util.Pair
import androidx.credentials.exceptions.GetCredentialUnknownException
import androidx.credentials.playservices.controllers.BeginSignIn.CredentialProviderBeginSignInController
import androidx.media3.exoplayer.audio.b_2
import batching.BatchProcessor
import billing.BillingSupport
import billing.PurchaseTracker
import com.appsflyer.internal.AFj1pSDK
import com.facebook.GraphRequest
import com.facebook.f_2
import com.facebook.g_2
import credentialapi.ResultSink
import kotlin.jvm.internal.H_2
import mediacore.DecoderStats
import safeguard.SafeGuard

/** Runs one deferred action on two captured values; [kind] selects which one. */
class ParamRunnable(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val callbacks = first as ArrayList<Pair<GraphRequest.b_2, Any?>>
                val requests = second as f_2
                // Each stored callback receives its paired result cast to g_2, in list order; a
                // result that fails the cast throws and stops the remaining callbacks.
                for (pair in callbacks) {
                    val callback = pair.first
                    val result = pair.second
                    callback.b(result as g_2)
                }
                // Batch callbacks from g() run only after every per-request callback, and each
                // receives the f_2 batch itself.
                for (cb in requests.g()) {
                    cb.b(requests)
                }
            }
            1 -> BatchProcessor.processAll(first as List<*>, second as BatchProcessor)
            2 -> {
                val version = first as BillingSupport.ClientVersion
                val e = second as Context
                // The same guarded start as EventRunnable kind 5: skipped while SafeGuard flags
                // PurchaseTracker, with failures handed to SafeGuard.
                if (!SafeGuard.isCrashing(PurchaseTracker::class.java)) {
                    try {
                        PurchaseTracker.instance.startTracking(version, e.packageName)
                    } catch (t: Throwable) {
                        SafeGuard.handleThrowable(PurchaseTracker::class.java, t)
                    }
                }
            }
            3 -> MetricsReporter.reportPlaybackMetrics(first as MetricsReporter, second as PlaybackMetrics)
            4 -> b_2.a_2.l(first as b_2.a_2, second as String)
            5 -> androidx.media3.exoplayer.video.f_2.a_2.e(
                first as androidx.media3.exoplayer.video.f_2.a_2,
                second as DecoderStats
            )
            6 -> (first as CredentialProviderBeginSignInController).k().a(second as GetCredentialUnknownException)
            7 -> (first as ResultSink).accept((second as H_2).c)
            // Passes second through unchanged, unlike kind 7, which unwraps field c first.
            8 -> (first as ResultSink).accept(second)
            else -> AFj1pSDK.a(first as AFj1pSDK, second as SensorEvent)
        }
    }
}
