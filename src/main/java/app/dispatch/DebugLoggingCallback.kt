/*
 * Graph response callback that writes any debug messages attached by the server to the SDK log,
 * then passes the response on to the optional delegate.
 */
package app.dispatch

import com.facebook.GraphRequest
import com.facebook.g_2
import sdkcore.SdkLogger
import sdkcore.TextChecks

/** Logs the debug messages attached to a Graph response, then hands the response to [delegate]. */
class DebugLoggingCallback(@JvmField val delegate: GraphRequest.b_2?) : GraphRequest.b_2 {
    override fun b(response: g_2) {
        // The safe-call chain yields null, skipping the loop, when c() is null or the __debug__
        // object or its messages array is absent.
        val messages = response.c()?.optJSONObject("__debug__")?.optJSONArray("messages")
        if (messages != null) {
            for (i in 0 until messages.length()) {
                val msg = messages.optJSONObject(i)
                var text = msg?.optString("message")
                val type = msg?.optString("type")
                val link = msg?.optString("link")
                // optString gives empty strings for missing keys, so this skips only entries that
                // are not JSON objects.
                if (text == null || type == null) continue
                var behavior = LogCategory.GRAPH_API_DEBUG_INFO
                // Only type exactly "warning" changes the category.
                if (type == "warning") behavior = LogCategory.GRAPH_API_DEBUG_WARNING
                if (!TextChecks.isNullOrEmpty(link)) text = StringConcat.concat(text, " Link: ", link)
                SdkLogger.shared.log(behavior, "GraphRequest", text)
            }
        }
        delegate?.b(response)
    }
}
