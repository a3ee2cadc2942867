/*
 * Adapts one wrapped object t to guarded blocks, listener list events, a Facebook dialog
 * completion callback, task failure listeners and object suppliers. Each method casts t to the
 * type it needs, and the methods share no state beyond t. An instance is therefore usable only
 * through the interface whose cast matches the object it holds.
 */
package app.callbacks

import android.os.Bundle
import androidx.credentials.playservices.HiddenActivity
import app.guard.Guard
import app.json.InstanceFactory
import app.listeners.ListenerList
import app.objects.ObjectSupplier
import app.playback.PlaybackSnapshot
import app.player.PlayerEvents
import app.protocol.ResultIntents
import com.facebook.FacebookException
import com.facebook.internal.FacebookDialogFragment
import com.google.android.gms.tasks.OnFailureListener
import java.lang.reflect.Type

class FailureHandler(
    @JvmField val t: Any?,
) : Guard.Block, ListenerList.Event, com.facebook.internal.b_2.d_2, OnFailureListener,
    ObjectSupplier {

    constructor(factory: InstanceFactory?, type: Type?) : this(factory)

    // Finishes the dialog's activity, with an error result if the dialog failed
    override fun a(values: Bundle?, error: FacebookException?) {
        val frag = t as FacebookDialogFragment
        // A fragment no longer attached to an activity returns here without setting a result.
        val activity = frag.activity ?: return
        val intent = activity.intent
        // -1 is Activity.RESULT_OK, used when there is no error, and 0 is
        // Activity.RESULT_CANCELED, used when an error is present.
        val result = if (error == null) -1 else 0
        val int = ResultIntents.create(intent, values, error)
        activity.setResult(result, int)
        activity.finish()
    }

    override fun execute(): Any? {
        ContextScheduler.scheduleContexts(t as ContextScheduler?)
        // The guarded block produces no value, so null is returned after scheduling.
        return null
    }

    override fun onFailure(error: Exception) {
        HiddenActivity.c(t as HiddenActivity?, error)
    }

    override fun construct(): Any? {
        return (t as InstanceFactory).newInstance()
    }

    override fun invoke(listener: Any?) {
        (listener as PlayerEvents.Listener).onStateChanged((t as PlaybackSnapshot).state)
    }

}
