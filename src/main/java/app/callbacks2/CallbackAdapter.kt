/*
 * Adapts one target object to many callback interfaces. Each override casts the constructor's
 * target to the type it expects and forwards the call, and only invoke also reads tag to choose
 * between two paths. The longest path, onDownloaded, reads a model file in three parts: a 4-byte
 * little-endian header length, a JSON header mapping tensor names to shapes, and little-endian
 * float data. It then renames the tensors through RuleModel aliases, builds a RuleModel and starts
 * one rule load per catalog entry. If reading or parsing fails, or the RuleModel constructor
 * throws, there is no model and no rule load, and no exception reaches the caller.
 */
package app.callbacks2

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.A_2
import buffering.StallMonitor
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.gson.JsonIOException
import com.belriria.student.feature.classroom.parent.ClassroomActivity
import com.belriria.student.feature.onboarding.OnboardingActivity
import download.FileDownloadTask
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayList
import java.util.Arrays
import java.util.EnumMap
import java.util.HashMap
import java.util.concurrent.ScheduledFuture
import json.InstanceFactory
import kotlin.text.Charsets
import listeners.ListenerGroup
import media.MediaClock
import media.PlaybackState
import media.ValueConsumer
import menucontrol.MenuCoordinator
import menuitems.MenuEntryView
import menus.MenuEntry
import menus.MenuEntryListener
import ml.FloatTensor
import ml.ModelCatalog
import ml.ModelStorage
import ml.RuleLoader
import ml.RuleModel
import org.json.JSONObject
import bravofen.BravoFenAction
import playback.PlayerContract
import player.ListenerNotifier
import relay.RelayValue
import relay.ValueRelay
import safety.CrashGuard
import scroll.ScrollTracker
import signin.ResultHandler
import splash.SplashGate

/**
 * Every interface shares the same target, so an instance works only for the callback whose
 * expected type matches target; a mismatched non-null target fails with ClassCastException when
 * that callback runs.
 */
class CallbackAdapter(val target: Any?, val tag: Int) :
    Toolbar.h_2,
    MenuEntryListener,
    NestedScrollView.d_2,
    MediaClock.TickListener,
    FileDownloadTask.Callback,
    OnSuccessListener<Any?>,
    OnCompleteListener<Any?>,
    SplashGate.KeepCondition,
    A_2,
    InstanceFactory,
    ListenerGroup.Event,
    ValueConsumer {

    override fun onTick(value: Long, state: PlaybackState?) {
        StallMonitor.handleTick(target as StallMonitor?, value, state)
    }

    override fun accept(value: Any?) {
        ValueRelay.forward(target as ValueRelay?, value as RelayValue?)
    }

    /**
     * target must be a list of ModelCatalog.ModelInfo; tensors stays null unless the whole file
     * parses, and a null there makes every later step do nothing.
     */
    override fun onDownloaded(file: File) {
        val slaves = target as ArrayList<*>
        val marker = RuleModel.marker
        val storage = ModelStorage
        var tensors: HashMap<String, FloatTensor>? = null
        // When CrashGuard has disabled ModelStorage the file is not read at all; a Throwable that
        // escapes the inner catch is reported to CrashGuard against ModelStorage.
        if (!CrashGuard.isDisabled(ModelStorage::class.java)) {
            try {
                try {
                    val fileInputStream = FileInputStream(file)
                    val availableBytes = fileInputStream.available()
                    val dataInputStream = DataInputStream(fileInputStream)
                    // The whole file is read into one array sized from available(), and
                    // availableBytes serves as the file length from here on.
                    val bytes = ByteArray(availableBytes)
                    dataInputStream.readFully(bytes)
                    dataInputStream.close()
                    if (availableBytes >= 4) {
                        val lengthBuffer = ByteBuffer.wrap(bytes, 0, 4)
                        lengthBuffer.order(ByteOrder.LITTLE_ENDIAN)
                        val headerLength = lengthBuffer.getInt()
                        // offset is where the float data starts: a header length of 20 puts the
                        // first tensor at byte 24.
                        var offset = headerLength + 4
                        if (availableBytes >= offset) {
                            val header = JSONObject(String(bytes, 4, headerLength, Charsets.UTF_8))
                            val keys = header.names()
                            val length = keys.length()
                            val names = arrayOfNulls<String>(length)
                            for (index in 0 until length) {
                                names[index] = keys.getString(index)
                            }
                            // Tensor data is read in ascending key order, not JSON order, so the
                            // file must store its blocks sorted by name.
                            if (length > 1) {
                                Arrays.sort(names)
                            }
                            val map = HashMap<String, FloatTensor>()
                            // A tensor that runs past the end of the file discards the whole result
                            var truncated = false
                            for (index in 0 until length) {
                                val key = names[index] ?: continue
                                val dims = header.getJSONArray(key)
                                val rank = dims.length()
                                val shape = IntArray(rank)
                                var count = 1
                                // count is the product of the dimensions: shape [2, 3] gives 6
                                // floats and 24 bytes, and an empty shape gives 1.
                                for (dim in 0 until rank) {
                                    shape[dim] = dims.getInt(dim)
                                    count *= shape[dim]
                                }
                                val byteCount = count * 4
                                val end = offset + byteCount
                                if (end > availableBytes) {
                                    truncated = true
                                    break
                                }
                                val dataBuffer = ByteBuffer.wrap(bytes, offset, byteCount)
                                dataBuffer.order(ByteOrder.LITTLE_ENDIAN)
                                val tensor = FloatTensor(shape)
                                // The floats are copied into the tensor's own data array, and
                                // offset then moves on so the next sorted key reads the following
                                // block, e.g. bytes 24 to 47 for the [2, 3] tensor, then 48.
                                dataBuffer.asFloatBuffer().get(tensor.data(), 0, count)
                                map[key] = tensor
                                offset = end
                            }
                            if (!truncated) {
                                tensors = map
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            } catch (throwable: Throwable) {
                CrashGuard.report(ModelStorage::class.java, throwable)
            }
        }
        var remapped: HashMap<String, Any?>? = null
        if (tensors != null) {
            val renamed = HashMap<String, Any?>()
            val aliases = RuleModel.aliases()
            // An alias that maps to null discards the whole mapping
            var complete = true
            for (entry in tensors.entries) {
                var key = entry.key
                // A key missing from the alias map keeps its name and a present key takes its
                // alias; if two keys map to the same alias, only the later one in iteration order
                // remains.
                if (aliases.containsKey(entry.key)) {
                    val alias = aliases.get(entry.key) as String?
                    if (alias == null) {
                        complete = false
                        break
                    }
                    key = alias
                }
                renamed[key] = entry.value
            }
            if (complete) {
                remapped = renamed
            }
        }
        // If the RuleModel constructor throws there is no model, so no rule file is fetched or
        // loaded.
        val model: RuleModel? = if (remapped != null) {
            try {
                RuleModel(remapped)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
        if (model != null) {
            for (obj in slaves) {
                val rule = obj as ModelCatalog.ModelInfo
                // A rule named intent at version 3 maps to the file intent_3_rule in the
                // ModelStorage directory.
                val fileNameRule = "${rule.name()}_${rule.version()}_rule"
                val modelUrl = rule.ruleUri()
                val loader = RuleLoader(rule, model)
                val ruleFile = File(ModelStorage.directory(), fileNameRule)
                // The rule file is downloaded only when a URI exists and there is no local copy;
                // otherwise the same loader is called directly with the local file path.
                if (modelUrl != null && !ruleFile.exists()) {
                    FileDownloadTask(modelUrl, ruleFile, loader).execute()
                } else {
                    loader.onDownloaded(ruleFile)
                }
            }
        }
    }

    override fun c(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            (target as ScrollTracker).onScrolled(v, scrollX, scrollY, oldScrollX, oldScrollY)
        }

    override fun onEntry(menu: MenuEntry?) {
        MenuCoordinator.onEntryChosen(target as MenuCoordinator?, menu as MenuEntryView?)
    }


    /**
     * Returns true for every item, after notifying the ClassroomActivity view model.
     */
    override fun e(item: androidx.appcompat.view.menu.h_2?): Boolean {
        (target as ClassroomActivity).viewModel.onMenuItemSelected()
        return true
    }

    override fun shouldKeep(): Boolean {
        // target must be an OnboardingActivity, and the current keepOnScreen value is read on
        // every call.
        return (target as OnboardingActivity).viewModel.keepOnScreen.value as Boolean
    }

    /**
     * Tag 3 hands the listener to the ListenerNotifier target; every other tag treats target as
     * the item list and passes it, possibly null, to onItemsChanged.
     */
    override fun invoke(listener: Any?) {
        if (tag != 3) {
            val items = target as List<*>?
            (listener as PlayerContract.Listener).onItemsChanged(items)
        } else {
            ListenerNotifier.dispatchTo(target as ListenerNotifier?, listener as PlayerContract.Listener?)
        }
    }

    override fun j(bundle: Bundle, resultName: String) {
        val action = target as BravoFenAction
        // The action runs only when the bundle's parent_gate_result_key holds parent_gate_success;
        // a missing key or any other value does nothing.
        if (bundle.getString("parent_gate_result_key") == "parent_gate_success") {
            action.invoke()
        }
    }

    override fun create(): Any {
        // target must be a parameterized type whose first argument is a Class: EnumMap<Color,
        // String> gives an empty EnumMap keyed by Color, while a raw EnumMap or a type-variable
        // key throws JsonIOException.
        val mapType = target as Type
        if (mapType !is ParameterizedType) {
            throw JsonIOException("Invalid EnumMap type: $mapType")
        }
        val type = mapType.actualTypeArguments[0]
        if (type is Class<*>) {
            return EnumMap<Nothing, Any?>(type as Class<Nothing>)
        }
        throw JsonIOException("Invalid EnumMap type: $mapType")
    }

    /**
     * Whatever the task's outcome, the scheduled future is cancelled without interrupting it if it
     * is already running.
     */
    override fun onComplete(result: Task<Any?>) {
        (target as ScheduledFuture<*>).cancel(false)
    }

    override fun onSuccess(value: Any?) {
        (target as ResultHandler).invoke(value)
    }
}
