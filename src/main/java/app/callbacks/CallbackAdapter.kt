/*
 * Routes player listener events, guarded blocks, selection and insets callbacks, fragment results
 * and task success onto the one object held in t, casting t to whatever type each callback
 * expects. An instance can only be used through the callback whose cast matches what t holds; any
 * other call throws ClassCastException before doing anything. Only the fragment result method
 * reads kind, and the other methods ignore it.
 */
package app.callbacks

import android.os.Bundle
import android.view.View
import androidx.fragment.app.A_2
import app.dialogs.SelectionDialog
import app.guard.Guard
import app.insets.Insets
import app.insets.InsetsListener
import app.listeners.ListenerList
import app.playback.PlaybackSnapshot
import app.player.PlayerEvents
import app.selection.Selection
import app.selection.Selector
import app.values.ValueSource
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.I_2
import com.belriria.student.feature.dashboard.learning.lesson_item_container.LessonItemContainerFragment
import com.belriria.student.feature.dashboard.practice.PracticeFragment

// Adapts one wrapped target to several callback interfaces; kind picks the fragment result handling.
class CallbackAdapter(
    @JvmField val t: Any?,
    @JvmField val kind: Int,
) :
    Guard.Block,
    Selector.Listener,
    InsetsListener,
    A_2,
    ListenerList.Event,
    androidx.media3.exoplayer.source.n_2.a_2,
    OnSuccessListener<Any?> {

    /**
     * Hands the snapshot's detail to the listener; both the listener and t must hold the expected
     * types or the cast fails before the call.
     */
    override fun invoke(listener: Any?) {
        (listener as PlayerEvents.Listener).onDetailChanged((t as PlaybackSnapshot).detail)
    }

    override fun execute(): Any? {
        return (t as ValueSource).get()
    }

    override fun onSelected(selection: Selection) {
        SelectionDialog.onSelection(t as SelectionDialog?, selection)
    }

    /**
     * kind 3 copies the overlay flag from the result bundle into the practice view model, where a
     * missing key reads as false; every other kind treats t as a no-argument callback.
     */
    override fun j(bundle: Bundle, requestKey: String) {
        when (kind) {
            3 -> {
                (t as PracticeFragment).viewModel.setCanShowOverlay(bundle.getBoolean("CAN_SHOW_OVERLAY_BUNDLE_KEY"))
            }
            else -> {
                // The callback runs only when the gate reported success; a different or absent
                // value leaves it uncalled.
                if (bundle.getString("parent_gate_result_key") == "parent_gate_success") {
                    (t as Function0<*>).invoke()
                }
            }
        }
    }

    // Insets callback
    override fun onApplyInsets(view: View?, insets: Insets): Insets {
        LessonItemContainerFragment.applyInsets(t as LessonItemContainerFragment?, insets)
        // The insets are passed on and then returned unchanged.
        return insets
    }

    // Success callback
    override fun onSuccess(result: Any?) {
        FirebaseMessaging.f(t as FirebaseMessaging?, result as I_2?)
    }

}
