/*
 * Runs one of eight deferred calls chosen by tag, casting first and second to the receiver and
 * argument that branch expects. Branches 3 and 4 report credential failures to a controller's
 * callback, and branch 4 also turns a JSONException into a CreatePublicKeyCredentialDomException.
 */
package app.runnables

import analytics.MetricsListener
import android.content.Context
import android.media.metrics.NetworkEvent
import androidx.credentials.exceptions.publickeycredential.CreatePublicKeyCredentialDomException
import androidx.credentials.playservices.controllers.BeginSignIn.CredentialProviderBeginSignInController
import androidx.credentials.playservices.controllers.CreatePublicKeyCredential.CredentialProviderCreatePublicKeyCredentialController
import androidx.window.layout.A_2
import com.appsflyer.internal.AFj1zSDK
import credential.CredentialCallback
import credential.CredentialResult
import domerror.DomErrorType
import kotlin.jvm.internal.H_2
import org.json.JSONException
import tasks.TaskEntry
import tasks.TaskHost

public class SwitchRunnable (
    val tag: Int,
    val first: Any?,
    val second: Any?
) : Runnable {
    override fun run() {
        when (tag) {
            // Same contract as tag 0 in CallbackRunnable: the entry's owner completes with null
            // after the task returns, or fails with its Exception.
            0 -> {
                val task = first as Runnable
                val wrapper = second as TaskFuture.Entry
                try {
                    task.run()
                    wrapper.`this$0`.complete(null)
                } catch (ex: Exception) {
                    wrapper.`this$0`.fail(ex)
                }
            }

            1 -> {
                MetricsListener.reportNetworkEvent(first as MetricsListener?, second as NetworkEvent?)
            }

            2 -> {
                val host = first as TaskHost?
                val entry = second as TaskEntry?
                TaskHost.runEntry(host, entry)
            }

            3 -> {
                val controller = first as CredentialProviderBeginSignInController
                val errorRef = second as H_2

                // The controller's callback is cast to CredentialCallback and receives the failure
                // stored in errorRef.
                val cb = controller.k()

                val failure = errorRef.c
                (cb as CredentialCallback).onFailure(failure)
            }

            4 -> {
                val controller = first as CredentialProviderCreatePublicKeyCredentialController
                val e = second as JSONException

                // A callback that was never set fails like an uninitialized lateinit property
                val safeCallback = CredentialProviderCreatePublicKeyCredentialController.j(controller)
                    ?: throw UninitializedPropertyAccessException("callback")

                // A null or empty message becomes Unknown error, so a JSONException with the
                // message Unexpected token reports that text, while one without a message reports
                // Unknown error; both build the DomErrorType the same way.
                val errMsg = e.message
                if (errMsg != null && errMsg.isNotEmpty()) {
                    safeCallback.onFailure(
                        CreatePublicKeyCredentialDomException(DomErrorType(0), errMsg)
                    )
                } else {
                    safeCallback.onFailure(
                        CreatePublicKeyCredentialDomException(DomErrorType(0), "Unknown error")
                    )
                }
            }

            5 -> {
                val cb = first as CredentialCallback
                // result may be null and is passed to the callback unchanged.
                val result = second as CredentialResult?
                cb.onResult(result)
            }

            6 -> {
                androidx.window.layout.t_2.b_2.a(first as androidx.window.layout.t_2.b_2?, second as A_2?)
            }

            else -> {
                // Any tag outside 0 to 6 lands here.
                val self = first as AFj1zSDK?
                val ctx  = second as Context?
                AFj1zSDK.a(self, ctx)
            }
        }
    }
}
