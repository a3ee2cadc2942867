/*
 * Stateless helpers: sRGB conversions and a linear-space ARGB blend, closing of various releasable
 * Android resources, XML attribute and tag checks, a comparator check for sorted collections, and
 * joining of scope strings. The companion functions can be called in any order. The instance
 * override a is empty, and c makes one logging call.
 */
package app.callbacks2

import B3.w_2
import B3.y_2
import E5.f_2
import P.p_2
import Yd.l_2
import android.content.ContentProviderClient
import android.content.res.TypedArray
import android.drm.DrmManagerClient
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.j_2
import h2.d_2
import org.xmlpull.v1.XmlPullParser
import java.util.Comparator
import java.util.LinkedHashSet
import java.util.SortedSet
import java.util.concurrent.ExecutorService
import kotlin.math.pow
import p5.T_2
import p5.j0_2

class MiscUtils : F5.a_2, r3.i_2 {
    companion object {
        /** Converts an sRGB color component to linear light. */
        fun srgbToLinear(color: Float): Float =
            if (color <= 0.04045f) {
                // Below the threshold the sRGB curve is linear. For example, 0.04 gives 0.04 /
                // 12.92 ≈ 0.0031, while 0.5 takes the power branch: (0.555 / 1.055)^2.4 ≈ 0.214.
                color / 12.92f
            } else {
                ((color + 0.055f) / 1.055f).pow(2.4f)
            }

        /** Converts a linear light color component back to sRGB. */
        fun linearToSrgb(color: Float): Float =
            if (color <= 0.0031308f) {
                // This is the inverse of srgbToLinear. 0.0031308 is where the linear segment meets
                // the curve, and 0.41666666 is 1/2.4, so 0.214 maps back to about 0.5.
                color * 12.92f
            } else {
                (color.toDouble().pow(0.41666666f.toDouble()) * 1.055f - 0.055f).toFloat()
            }

        /** Closes [closeable]; when [closing] is given, a failure while closing is added to it as suppressed. */
        fun closeQuietly(closeable: d_2?, closing: Throwable?) {
            if (closeable == null) {
                return
            }

            // Without a pending failure, the object is released through its type's own method,
            // with types checked in the listed order. A type that matches none of them throws
            // IllegalArgumentException.
            if (closing == null) {
                when {
                    closeable is AutoCloseable -> closeable.close()
                    closeable is ExecutorService -> p_2.g(closeable)
                    closeable is TypedArray -> closeable.recycle()
                    closeable is MediaMetadataRetriever -> closeable.release()
                    closeable is MediaDrm -> closeable.release()
                    closeable is DrmManagerClient -> closeable.release()
                    closeable is ContentProviderClient -> closeable.release()
                    else -> throw IllegalArgumentException()
                }
            } else {
                // With a pending failure, any Throwable from y_2.l is attached to closing instead
                // of being thrown, so the first failure stays the one reported.
                try {
                    y_2.l(closeable)
                } catch (thr: Throwable) {
                    closing.addSuppressed(thr)
                }
            }
        }

        /** Blends two ARGB colors in linear color space. */
        fun blendColors(ratio: Float, startColor: Int, endColor: Int): Int {
            // Equal colors or a ratio of 0 or less return startColor, and a ratio of 1 or more
            // returns endColor. Blending only runs for ratios strictly between 0 and 1.
            if (startColor == endColor || ratio <= 0.0f) {
                return startColor
            }

            if (ratio >= 1.0f) {
                return endColor
            }

            // Alpha stays a plain fraction from 0 to 1, while red, green and blue are moved into
            // linear light before blending. For example, channel 0x80 is 128/255 ≈ 0.502, which is
            // about 0.216 in linear light.
            val startAlpha = (startColor shr 24 and 0xFF) / 255.0f
            val startRed = srgbToLinear((startColor shr 16 and 0xFF) / 255.0f)
            val startGreen = srgbToLinear((startColor shr 8 and 0xFF) / 255.0f)
            val startBlue = srgbToLinear((startColor and 0xFF) / 255.0f)

            val endRed = srgbToLinear((endColor shr 16 and 0xFF) / 255.0f)
            val endGreen = srgbToLinear((endColor shr 8 and 0xFF) / 255.0f)
            val endBlue = srgbToLinear((endColor and 0xFF) / 255.0f)

            // Each blended channel goes back to sRGB, is scaled to 0..255, rounded and shifted
            // into its ARGB byte. The four parts do not overlap, so OR joins them.
            val alpha = Math.round(w_2.d(((endColor shr 24 and 0xFF) / 255.0f), startAlpha, ratio, startAlpha) * 255.0f) shl 24
            val red = Math.round(linearToSrgb(w_2.d(endRed, startRed, ratio, startRed)) * 255.0f) shl 16
            val green = Math.round(linearToSrgb(w_2.d(endGreen, startGreen, ratio, startGreen)) * 255.0f) shl 8
            val blue = Math.round(linearToSrgb(w_2.d(endBlue, startBlue, ratio, startBlue)) * 255.0f)

            return alpha or red or green or blue
        }

        /**
         * Returns the value of the first attribute whose name equals attributeName exactly, or
         * null when none matches.
         */
        fun findAttributeValue(xmlPullParser: XmlPullParser, attributeName: String): String? {
            val attributeCount = xmlPullParser.attributeCount

            for (i in 0 until attributeCount) {
                if (xmlPullParser.getAttributeName(i) == attributeName) {
                    return xmlPullParser.getAttributeValue(i)
                }
            }

            return null
        }

        /**
         * A SortedSet without a comparator is compared as if it used T_2.c. A j0_2 is compared
         * directly, and any other collection gives false.
         */
        fun isSameComparator(comparator: Comparator<*>, collection: Collection<*>): Boolean {
            if (collection is SortedSet<*>) {
                val comparator2 = (collection as? SortedSet<*>)?.comparator()

                return comparator == (comparator2 ?: T_2.c)
            } else if (collection is j0_2) {
                val comparator3 = (collection as? j0_2)?.comparator()

                return comparator == comparator3
            }

            return false
        }

        fun isEndTagNamed(xmlPullParser: XmlPullParser, tagName: String): Boolean =
            xmlPullParser.eventType == XmlPullParser.END_TAG && xmlPullParser.name == tagName

        fun isStartTagNamed(xmlPullParser: XmlPullParser, tagName: String): Boolean =
            xmlPullParser.eventType == XmlPullParser.START_TAG && xmlPullParser.name == tagName

        /**
         * Null input or an empty list returns null. Duplicates collapse and keep first-seen order,
         * so [read, write, read] joins to "read write".
         */
        fun joinScopes(scopesList: List<String>?): String? {
            if (scopesList != null) {
                val scopeSet = LinkedHashSet<String>()

                for (scope in scopesList) {
                    l_2.a("individual scopes cannot be null or empty", !TextUtils.isEmpty(scope))
                    scopeSet.add(scope)
                }

                return if (scopeSet.isEmpty()) {
                    null
                } else {
                    TextUtils.join(" ", scopeSet)
                }
            } else {
                return null
            }
        }
    }

    override fun a(target: j_2) {
    }

    override fun c(bundle: Bundle?) {
        f_2.a.b("Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null)
    }
}
