/*
 * Runnable that holds a kind code and two untyped values, and on run casts both to the types that
 * kind expects and performs one action with them. Nothing is checked before the casts, so a value
 * of the wrong type throws ClassCastException only when run executes, not at construction. Kinds
 * outside 0–14, negatives included, fall to the image-binding branch.
 */
package app.dispatch

import analytics.MetricsReporter
import android.content.Context
import android.content.IntentFilter
import android.media.metrics.TrackChangeEvent
import android.widget.ImageView
import androidx.credentials.exceptions.ClearCredentialUnknownException
import androidx.credentials.exceptions.publickeycredential.CreatePublicKeyCredentialDomException
import androidx.credentials.playservices.controllers.BeginSignIn.CredentialProviderBeginSignInController
import androidx.credentials.playservices.controllers.CreatePublicKeyCredential.CredentialProviderCreatePublicKeyCredentialController
import androidx.lifecycle.h_2
import androidx.media3.common.a_2
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.b_2
import androidx.media3.exoplayer.audio.g_2
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import com.facebook.FacebookSdk
import components.DeferredSlot
import credentialapi.ResultSink
import credentialapi.SignInResult
import domerrors.DomErrorKind
import eventstore.EventStore
import executors.TaskQueue
import imaging.AspectRatioAdapter
import injection.ValueSource
import kotlin.jvm.internal.H_2
import mediautil.NetworkMonitor
import streaming.StreamEvent
import streaming.StreamSession

/** Runs one deferred action on two captured values; [kind] selects which one. */
class BinaryActionRunnable : Runnable {
    @JvmField
    val kind: Int
    @JvmField
    val first: Any?
    @JvmField
    val second: Any?

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    // Same as the main constructor with the two values swapped.
    constructor(kind: Int, o: Any?, o1: Any?, z: Boolean) {
        this.kind = kind
        this.first = o1
        this.second = o
    }

    override fun run() {
        when (kind) {
            0 -> FacebookSdk.c(first as Context, second as String)
            1 -> (first as DeferredSlot).provide(second as ValueSource)
            2 -> {
                val runnable = first as Runnable
                val worker = second as TaskQueue.Worker
                // The failure goes to the worker's enclosing queue and is then rethrown, so the
                // executing thread still sees the exception.
                try {
                    runnable.run()
                } catch (e: Exception) {
                    worker.`this$0`.reportFailure(e)
                    throw e
                }
            }
            // The argument order is reversed relative to the fields: second is the string, first
            // the store.
            3 -> EventStore.record(second as String, first as EventStore)
            4 -> {
                val group = second as NetworkMonitor
                val ctx = first as Context
                // Each run of this kind registers a new receiver instance, tied to group, for the
                // connectivity-change broadcast on ctx.
                val f = IntentFilter()
                f.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                ctx.registerReceiver(group.ConnectivityReceiver(), f)
            }
            5 -> MetricsReporter.reportTrackChange(first as MetricsReporter, second as TrackChangeEvent)
            6 -> b_2.a_2.j(first as b_2.a_2, second as Exception)
            7 -> {
                val sinkListener = first as AudioSink.b_2
                val sinkConfig = second as AudioSink.a_2
                // The listener is cast on to g_2.a_2 to reach its enclosing instance this$0; p on
                // the result of j1 then receives sinkConfig.
                g_2.j1((sinkListener as g_2.a_2).`this$0`).p(sinkConfig)
            }
            8 -> DefaultDrmSessionManager.d_2.a(first as DefaultDrmSessionManager.d_2, second as a_2)
            9 -> StreamSession.handle(first as StreamSession, second as StreamEvent)
            10 -> (first as CredentialProviderBeginSignInController).k().onResult(second as SignInResult)
            11 -> {
                val controller = first as CredentialProviderCreatePublicKeyCredentialController
                val exception = second as Throwable
                // A null result from j becomes the same UninitializedPropertyAccessException a
                // lateinit read would throw; otherwise the throwable's message is wrapped together
                // with DomErrorKind(2).
                val callback = CredentialProviderCreatePublicKeyCredentialController.j(controller)
                    ?: throw UninitializedPropertyAccessException("lateinit property callback has not been initialized")
                callback.accept(CreatePublicKeyCredentialDomException(DomErrorKind(2), exception.message))
            }
            12 -> (first as h_2).c(second as Runnable)
            // Only the exception's message carries over into the new exception; its type and stack
            // trace are not passed on.
            13 -> (first as ResultSink).accept(ClearCredentialUnknownException((second as Exception).message))
            // Reads field c of the H_2 holder and hands its current value to the sink.
            14 -> (first as ResultSink).accept((second as H_2).c)
            else -> AspectRatioAdapter.bind(first as ImageView, 2131231840, second as Function0<*>)
        }
    }
}
