/*
 * Runs one of ten deferred calls chosen by tag; first is mostly the receiver and second the
 * argument, each cast to what that branch needs. The creator must pair tag with matching objects,
 * since a mismatch throws ClassCastException only when run executes.
 */
package app.runnables

import android.graphics.Typeface
import android.util.Pair
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialUnsupportedException
import androidx.credentials.playservices.controllers.CreatePublicKeyCredential.CredentialProviderCreatePublicKeyCredentialController
import androidx.credentials.playservices.controllers.GetRestoreCredential.CredentialProviderGetDigitalCredentialController
import androidx.credentials.playservices.controllers.GetSignInIntent.CredentialProviderGetSignInIntentController
import androidx.fragment.app.L_2
import androidx.media3.exoplayer.audio.b_2
import credential.CredentialResult
import fonts.TypefaceLoader
import kotlin.Unit
import player.PlaybackCounters
import player.SourceList
import signals.SignalChannel
import signals.SignalToken
import tasks.TaskHost

public class CallbackRunnable(
    val tag: Int,
    val first: Any?,
    val second: Any?
) : Runnable {

    override fun run() {
        when (tag) {
            // The task runs first; the entry's owner is then completed with null on a normal
            // return, or failed with the thrown Exception, while Errors propagate out of run.
            0 -> {
                val task    = first as Runnable
                val wrapper = second as TaskFuture.Entry
                try {
                    task.run()
                    wrapper.`this$0`.complete(null)
                } catch (ex: Exception) {
                    wrapper.`this$0`.fail(ex)
                }
            }

            1  -> (first as TypefaceLoader.LoadCallback).onLoaded(second as Typeface?)
            2  -> {
                val forwarder = first as SourceList.EventForwarder
                // second is a pair of an Integer index and a track, either of which may be null,
                // and both go to the event listener of the forwarder's outer object.
                val pair     = second as Pair<*, *>
                val index    = pair.first as Int?
                val track    = pair.second as androidx.media3.exoplayer.source.k_2.b_2?
                SourceList.eventListenerOf(forwarder.`this$0`).dispatch(index, track)
            }

            3  -> b_2.a_2.c(first as b_2.a_2?, second as PlaybackCounters?)
            4  -> TaskHost.runNamed(first as TaskHost?, second as String?)
            5  -> (first as SignalChannel).deliver(second as SignalToken?, Unit)
            6  -> {
                // When the lookup on the controller yields null,
                // UninitializedPropertyAccessException naming callback is thrown and the failure
                // is not delivered.
                val cb   = CredentialProviderCreatePublicKeyCredentialController.j(first as CredentialProviderCreatePublicKeyCredentialController)
                    ?: throw UninitializedPropertyAccessException("callback")
                cb.onFailure(second as CreateCredentialException?)
            }

            7 -> {
                val controller = first as CredentialProviderGetDigitalCredentialController
                val result = second as CredentialResult?
                controller.l().onResult(result)
            }

            8 -> {
                val controller = first as CredentialProviderGetSignInIntentController
                val error = second as GetCredentialUnsupportedException?
                controller.l().onFailure(error)
            }

            else -> L_2.a(first as L_2?, second as L_2.b_2?)
        }
    }
}
