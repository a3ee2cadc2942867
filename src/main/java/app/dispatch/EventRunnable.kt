/*
 * Runnable that stores a kind code and two untyped values and, on run, casts them to the types
 * kind expects and makes one call; kinds outside 0–10 take the fragment strict-mode branch. Kinds
 * 5 and 11 carry logic of their own: guarded purchase tracking and a fatal violation report.
 */
package app.dispatch

import analytics.MetricsReporter
import android.content.Context
import android.media.metrics.PlaybackStateEvent
import android.os.Bundle
import android.util.Log
import android.util.Pair
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.playservices.controllers.GetSignInIntent.CredentialProviderGetSignInIntentController
import androidx.fragment.app.strictmode.Violation
import androidx.media3.exoplayer.audio.b_2
import androidx.media3.exoplayer.source.k_2
import billing.BillingSupport
import billing.PurchaseTracker
import com.appsflyer.internal.AFj1sSDK
import com.facebook.f_2
import com.facebook.login.n_2
import events.DispatchEvent
import flowstate.ResumeToken
import flowsupport.Resumer
import mediacore.DecoderStats
import mediacore.PlayerInternals
import safeguard.SafeGuard
import sessions.EventDispatcher
import workers.WorkCanceller
import workstore.WorkStore
import java.util.UUID

/** Runs one deferred action on two captured values; [kind] selects which one. */
class EventRunnable(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (first as f_2.b_2).a()
            // The UUID is passed in its string form, and the store comes second.
            1 -> WorkCanceller.cancel((second as UUID).toString(), first as WorkStore)
            2 -> (first as EventDispatcher).dispatch(second as DispatchEvent)
            3 -> (first as Resumer).resume(second as ResumeToken, Unit)
            4 -> {
                val forwarder = first as PlayerInternals.Forwarder
                val pair = second as Pair<*, *>
                // pair.first goes as a nullable Int and pair.second as k_2.b_2 to the listeners of
                // the forwarder's enclosing player.
                PlayerInternals.listenersOf(forwarder.`this$0`)
                    .onMediaEvent(pair.first as Int?, pair.second as k_2.b_2)
            }
            5 -> {
                val version = first as BillingSupport.ClientVersion
                val e = second as Context
                // Tracking is skipped while SafeGuard marks PurchaseTracker as crashing, and any
                // throwable from it is handed to SafeGuard instead of escaping run.
                if (!SafeGuard.isCrashing(PurchaseTracker::class.java)) {
                    try {
                        PurchaseTracker.instance.startTracking(version, e.packageName)
                    } catch (t: Throwable) {
                        SafeGuard.handleThrowable(PurchaseTracker::class.java, t)
                    }
                }
            }
            6 -> MetricsReporter.reportPlaybackState(first as MetricsReporter, second as PlaybackStateEvent)
            7 -> b_2.a_2.d(first as b_2.a_2, second as DecoderStats)
            8 -> (first as CredentialProviderGetSignInIntentController).l().a(second as GetCredentialException)
            9 -> AFj1sSDK.b(first as AFj1sSDK, second as Runnable)
            10 -> n_2.a(first as n_2, second as Bundle)
            else -> {
                val fragmentName = first as String
                val violation = second as Violation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $fragmentName", violation)
                // Rethrown after logging, so every run of this branch ends with the violation
                // propagating to the calling thread.
                throw violation
            }
        }
    }
}
