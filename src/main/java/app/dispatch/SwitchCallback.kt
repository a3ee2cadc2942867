/*
 * Implements several callback interfaces at once; kind selects the branch only in onCompleted and
 * invoke, and the other overrides ignore it. onCompleted turns a feature flag into enabling a
 * component: kind 0 forwards the flag, kind 1 starts Monitor, and other kinds install the crash
 * and thread-check handlers. The companion holds small static string, hashing and bundle helpers
 * with no shared state.
 */
package app.dispatch

import analytics.PlaybackListener
import android.content.Context
import android.os.Bundle
import androidx.media3.common.Format
import androidx.media3.exoplayer.drm.DrmSessionManager
import com.facebook.FacebookSdkLambdas
import com.facebook.internal.FeatureManager
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.crashreport.CrashHandler
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import com.facebook.internal.instrument.threadcheck.ThreadCheckHandler
import com.google.android.gms.measurement.internal.zzib
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.components.ComponentRegistrar
import com.belriria.student.model.core.TargetLanguage
import components.RegistrarProcessor
import functional.Transforms
import io.branch.referral.Branch
import io.branch.referral.BranchError
import mediacore.DecoderReuseInfo
import mediautil.ListenerGroup
import mediautil.MediaLog
import monitoring.Monitor
import org.json.JSONObject
import timing.TimedSample
import versioning.ContextValueExtractor

/** Shared implementation of several callback interfaces; [kind] selects the behaviour where it differs. */
class SwitchCallback(@JvmField val kind: Int) :
    FeatureManager.Callback, RegistrarProcessor, ListenerGroup.Event, DrmSessionManager.DrmSessionReference,
    Continuation<Any?, Any?>, Branch.BranchReferralInitListener, Transforms.Mapper, ContextValueExtractor {
    /**
     * Each secondary constructor only chooses a kind: 7 here, and 9 and 8 below.
     */
    constructor(eventInfo: PlaybackListener.EventInfo, media: Format, reuseInfo: DecoderReuseInfo) : this(7)
    constructor(eventInfo: PlaybackListener.EventInfo, index: Int) : this(9)
    constructor(eventInfo: PlaybackListener.EventInfo, flag: Boolean) : this(8)

    /**
     * Every branch only reads javaClass, so a non-PlaybackListener argument throws
     * ClassCastException.
     */
    override fun invoke(o: Any): Unit {
        val value = o as PlaybackListener
        when (kind) {
            7 -> value.javaClass
            8 -> value.javaClass
            else -> value.javaClass
        }
    }

    override fun extract(context: Context): String {
        val pm = context.packageManager
        // The installer name is null when none is recorded, and the extractor then returns the
        // empty string.
        val pkg = pm.getInstallerPackageName(context.packageName)
        return if (pkg != null) FirebaseCommonRegistrar.a(pkg) else ""
    }

    override fun onCompleted(enabled: Boolean) {
        when (kind) {
            0 -> FacebookSdkLambdas.a(enabled)
            // A false flag leaves Monitor as it is; it is not disabled.
            1 -> if (enabled) Monitor.enable()
            else -> if (enabled) {
                // Facebook's CrashHandler.enable: under its lock, uploads pending crash reports when
                // automatic app-event logging is on, and installs the handler over the previous
                // default one once (a second enable only logs "Already enabled!").
                CrashHandler.enable()
                // Both crash-shield parts, and the thread-check handler, are gated by their own
                // feature flags and are enabled only after the crash handler.
                if (FeatureManager.isEnabled(FeatureManager.Feature.CrashShield)) {
                    ExceptionAnalyzer.enable()
                    CrashShieldHandler.enable()
                }
                if (FeatureManager.isEnabled(FeatureManager.Feature.ThreadCheck)) ThreadCheckHandler.enable()
            }
        }
    }

    /**
     * Returns registrar.components directly; nothing is filtered or added.
     */
    override fun processRegistrar(registrar: ComponentRegistrar) = registrar.components

    override fun release() {}

    override fun apply(o: Any?): Any {
        val value = (o as TimedSample).timeUs
        // The constant equals Long.MIN_VALUE + 1; a sample with exactly that time maps to 0L, and
        // any other value, e.g. 1500, is returned unchanged.
        return if (value == -9223372036854775807L) 0L else value
    }

    /**
     * Ignores the task's result and yields -1, boxed as an Int.
     */
    override fun then(task: Task<Any?>): Any = -1

    override fun onInitFinished(jsonObject: JSONObject?, error: BranchError?) {}

    companion object {
        @JvmStatic
        fun combineLanguageHash(language: TargetLanguage, offset: Int, multiplier: Int): Int {
            // Example: a hash of 10, offset 3 and multiplier 31 give (10 + 3) * 31 = 403; the
            // product wraps on Int overflow.
            return (language.hashCode() + offset) * multiplier
        }

        @JvmStatic
        fun concatWithInt(number: Int, prefix: String, suffix: String): String {
            return StringBuilder(prefix).append(number).append(suffix).toString()
        }

        @JvmStatic
        fun concat(prefix: String, suffix: String): String {
            return StringBuilder(prefix).append(suffix).toString()
        }

        @JvmStatic
        fun concatBuilder(prefix: String, builder: StringBuilder): String {
            return StringBuilder(prefix).append(builder).toString()
        }

        @JvmStatic
        fun appendLongAndString(builder: StringBuilder, value: Long, suffix: String): String {
            // Mutates the caller's builder as well as returning its new content.
            builder.append(value).append(suffix)
            return builder.toString()
        }

        @JvmStatic
        fun logError(logger: zzib, message: String) {
            logger.zzaV().zze().zza(message)
        }

        @JvmStatic
        fun logFormatted(first: String, second: String, tag: String) {
            // first and second are joined with no separator and printed under tag.
            MediaLog.print(tag, StringBuilder(first).append(second).toString())
        }

        @JvmStatic
        fun hasBundleKey(bundle: Bundle, bundleName: String, loader: Class<*>, key: String): Boolean {
            // The class loader is set first because containsKey unparcels the bundle, which may
            // need to load classes through loader's class loader.
            bundle.setClassLoader(loader.classLoader)
            return bundle.containsKey(key)
        }

        @JvmStatic
        fun isNotNull(o: Any?): Boolean {
            return o != null
        }
    }
}
