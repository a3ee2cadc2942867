/*
 * Wraps a single target t behind many callback interfaces: player events, guarded blocks, fragment
 * results, track option creation, task failure and continuation, JSON object construction, toolbar
 * menu clicks, database helper creation and a transform. Each method casts t to the one type its
 * callback needs. On a given instance, only the methods that match the wrapped object can be used.
 * kind matters only to the fragment result and construct methods, which switch on it; every other
 * method ignores it.
 */
package app.callbacks

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import androidx.appcompat.widget.Toolbar
import androidx.credentials.playservices.HiddenActivity
import androidx.fragment.app.A_2
import app.collect.FrozenCollection
import app.collect.FrozenList
import app.compat.ExpressionBundles
import app.database.DatabaseOpenHelper
import app.functions.Transform
import app.guard.Guard
import app.listeners.ListenerList
import app.objects.ObjectSupplier
import app.player.PlayerEvent
import app.player.PlayerEvents
import app.player.TrackGroupInfo
import app.scanner.ScanResult
import app.scanner.ScannerFragment
import app.sqlite.DatabaseHelper
import app.tracks.TrackChooser
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.gson.JsonIOException
import com.belriria.student.feature.billing.trial_explainer.TrialExplainerFragment
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardsPagerFragment
import com.belriria.student.model.learning.expression.Expression
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.EnumSet

// Adapts one wrapped target to several callback interfaces; kind picks the variant where there are several.
class MultiCallback(
    @JvmField val t: Any?,
    @JvmField val kind: Int,
) : Guard.Block,
    A_2,
    ListenerList.Event,
    TrackChooser.Option.Factory,
    OnFailureListener,
    Continuation<Any?, Any?>,
    ObjectSupplier,
    Toolbar.h_2,
    DatabaseHelper.Factory,
    Transform {

    override fun invoke(listener: Any?) {
        (listener as PlayerEvents.Listener).onEvent(t as PlayerEvent?)
    }

    override fun execute(): Any? {
        WorkRunner.runGuarded(t as WorkRunner?)
        return null
    }

    override fun onFailure(error: Exception) {
        HiddenActivity.b(t as HiddenActivity?, error)
    }

    /**
     * kind 1 runs t as a no-argument callback when the gate succeeds. kind 4 hands the request key
     * and bundle to t as a two-argument callback. Any other kind reads a selected Expression for
     * the flash card pager.
     */
    override fun j(bundle: Bundle, requestKey: String) {
        when (kind) {
            1 -> {
                if (bundle.getString("parent_gate_result_key") == "parent_gate_success") {
                    (t as Function0<*>).invoke()
                }
            }
            4 -> {
                (t as Function2<String, Bundle, Unit>).invoke(requestKey, bundle)
            }
            else -> {
                val frag = t as FlashCardsPagerFragment
                // On API 33 and above, the typed getter is used through a helper. Older versions
                // use the untyped getParcelable, where the safe cast turns a value of the wrong
                // type into null.
                val expression = if (Build.VERSION.SDK_INT >= 33) {
                    ExpressionBundles.getExpression(bundle) as Parcelable? as Expression?
                } else {
                    bundle.getParcelable<Parcelable>("expression") as? Expression
                }
                // A missing or mistyped expression leaves the view model untouched.
                if (expression != null) {
                    frag.viewModel.onExpressionSelected(expression)
                }
            }
        }
    }

    /**
     * Only the requested name and callback are copied from the incoming config; the no-backup and
     * data-loss-on-recovery settings are always switched on here.
     */
    override fun create(configuration: DatabaseHelper.Config): DatabaseHelper {
        val context = t as Context
        val configBuilder = DatabaseHelper.Config.Builder(context)
        configBuilder.name(configuration.name)
        configBuilder.callback(configuration.callback)
        configBuilder.noBackupDirectory()
        // This lets the helper discard the database during recovery instead of failing.
        configBuilder.allowDataLossOnRecovery()
        val builder = configBuilder.build()
        return DatabaseOpenHelper(
            builder.context,
            builder.name,
            builder.callback,
            builder.useNoBackupDirectory,
            builder.allowDataLossOnRecovery
        )
    }

    override fun e(item: androidx.appcompat.view.menu.h_2?): Boolean {
        val trialExplainerFragment = t as TrialExplainerFragment
        // Logs the upsell close and returns true for any menu item.
        trialExplainerFragment.viewModel.logSubscribeUpsellScreenClose()
        return true
    }

    override fun apply(input: Any?): Any? {
        val scannerFragment = t as ScannerFragment
        scannerFragment.javaClass
        return input as ScanResult?
    }

    // Turns the registration response bundle into a token or the matching IOException
    override fun then(task: Task<Any?>): Any {
        val messaging = t as com.google.firebase.messaging.p_2
        messaging.javaClass
        // getResult rethrows a task failure of type IOException directly. Any other failure comes
        // out wrapped in a RuntimeExecutionException.
        val bundle = task.getResult(IOException::class.java) as Bundle?
        if (bundle == null) {
            throw IOException("SERVICE_NOT_AVAILABLE")
        }
        // Keys are checked in order: a registration id wins, then an unregistered value, then an
        // error. For example, a bundle holding only error=RST throws INSTANCE_ID_RESET, while
        // error=FOO throws IOException("FOO").
        val id = bundle.getString("registration_id")
        if (id != null) return id
        val unregistered = bundle.getString("unregistered")
        if (unregistered != null) return unregistered
        val error = bundle.getString("error")
        if ("RST" == error) {
            throw IOException("INSTANCE_ID_RESET")
        }
        if (error != null) {
            throw IOException(error)
        }
        // A bundle with none of the three keys is logged with a stack trace and treated as service
        // not available.
        Log.w("FirebaseMessaging", "Unexpected response: $bundle", Throwable())
        throw IOException("SERVICE_NOT_AVAILABLE")
    }

    /**
     * kind 8 builds an empty EnumSet for a type such as EnumSet<Color>. The type must be
     * parameterized and its first argument must be a plain class, otherwise JsonIOException is
     * thrown. Every other kind throws JsonIOException with t as the message.
     */
    override fun construct(): Any? {
        when (kind) {
            8 -> {
                val type = t as Type
                if (type !is ParameterizedType) {
                    throw JsonIOException("Invalid EnumSet type: $type")
                }
                val typeArgument: Type = type.actualTypeArguments[0]
                if (typeArgument !is Class<*>) {
                    throw JsonIOException("Invalid EnumSet type: $type")
                }
                @Suppress("UNCHECKED_CAST")
                return EnumSet.noneOf(typeArgument as Class<Nothing>)
            }
            else -> {
                val message = t as String?
                throw JsonIOException(message)
            }
        }
    }

    override fun createOptions(
        rendererIndex: Int,
        group: TrackGroupInfo,
        supports: IntArray,
    ): FrozenCollection<TrackChooser.GroupOption> {
        val dashManifest = t as TrackChooser.Parameters
        val builder = FrozenList.Builder<TrackChooser.GroupOption>()
        // Creates one option for each track index from 0 until group.length, each paired with
        // supports[i]. supports therefore needs at least group.length entries, or an
        // ArrayIndexOutOfBoundsException is thrown.
        for (i in 0 until group.length) {
            builder.add(TrackChooser.GroupOption(rendererIndex, group, i, dashManifest, supports[i]))
        }
        return builder.build()
    }


}
