/*
 * Packs a deferred action and its two arguments into a Runnable so the action can be posted and
 * run later. run switches on kind, casts first and second to the types that branch needs, and
 * makes the matching call. Kinds 0 to 10 have their own branches, and any other value falls
 * through to the Firebase intent handler. A wrong kind or argument type therefore shows up only
 * when run executes, as a ClassCastException.
 */
package app.callbacks

import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialUnknownException
import androidx.credentials.playservices.controllers.CreatePublicKeyCredential.CredentialProviderCreatePublicKeyCredentialController
import androidx.credentials.playservices.controllers.GetRestoreCredential.CredentialProviderGetDigitalCredentialController
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.L_2
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import app.analytics.ClickEventReporter
import app.concurrent.CallableRunner
import app.events.TextHandler
import com.appsflyer.internal.AFj1uSDK
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import java.io.IOException
import java.util.concurrent.Callable

// Runs one of several deferred callbacks; kind selects which one and how first and second are used.
class DispatchRunnable(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : Runnable {

    internal constructor(
        sampleStreamWrapper: AdsMediaSource.b_2?,
        loadTaskRunnable: androidx.media3.exoplayer.source.k_2.b_2?,
        holder: IOException?,
    ) : this(5, sampleStreamWrapper, loadTaskRunnable)

    override fun run() {
        when (kind) {
            0 -> {
                (first as JobInfoSchedulerService).jobFinished(second as JobParameters?, false)
                return
            }

            1 -> {
                // second carries the job whose owner receives the outcome, and first is the work
                // to run.
                val task = (second as CallableRunner.Job).owner
                // An Exception thrown by call is passed to fail instead of escaping run. Errors
                // are not caught and still propagate.
                try {
                    task.complete((first as Callable<*>).call())
                } catch (e: java.lang.Exception) {
                    task.fail(e)
                }
                return
            }

            2 -> {
                TextHandler.handle(first as TextHandler?, second as String?)
                return
            }

            3 -> {
                androidx.media3.exoplayer.audio.b_2.a_2.i(
                    first as androidx.media3.exoplayer.audio.b_2.a_2?,
                    second as AudioSink.a_2?
                )
                return
            }

            4 -> {
                ClickEventReporter.report(first as String, second as String, FloatArray(0))
                return
            }

            5 -> {
                val sampleStreamWrapper = first as AdsMediaSource.b_2
                val loadTaskRunnable = second as androidx.media3.exoplayer.source.k_2.b_2
                loadTaskRunnable.b
                throw NullPointerException()
            }

            6 -> {
                val controller = first as CredentialProviderCreatePublicKeyCredentialController
                val error = second as CreateCredentialException?
                val callback = CredentialProviderCreatePublicKeyCredentialController.j(controller)
                    ?: throw UninitializedPropertyAccessException("lateinit property callback has not been initialized")
                // This is reached only when the controller returned a non-null callback; a null
                // one throws UninitializedPropertyAccessException instead.
                callback.onError(error)
                return
            }

            7 -> {
                val controller = first as CredentialProviderGetDigitalCredentialController
                // A null error is replaced by a GetCredentialUnknownException, so onError always
                // receives an exception object.
                val error = second as GetCredentialException?
                controller.l()
                    .onError(error ?: GetCredentialUnknownException("Unexpected configuration error"))
                return
            }

            8 -> {
                val operation = first as L_2.c_2
                val effect = second as androidx.fragment.app.b_2.g_2
                // Level 2 is Log.VERBOSE, matching the Log.v call, so the message is only built
                // and written when verbose fragment logging is enabled.
                if (FragmentManager.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "Transition for operation $operation has completed")
                }
                // The operation is notified that the effect has finished, whether or not logging
                // ran.
                operation.e(effect)
                return
            }

            9 -> {
                L_2.b(first as L_2?, second as L_2.b_2?)
                return
            }

            10 -> {
                AFj1uSDK.a(first as AFj1uSDK?, second as Context?)
                return
            }

            else -> (first as com.google.firebase.messaging.m_2).a(second as Intent?)
        }
    }
}
