/*
 * Runs one of four deferred view-related calls chosen by tag, casting the three slots to what that
 * branch needs.
 */
package app.runnables

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.b_2
import com.appsflyer.internal.AFd1uSDK
import java.util.ArrayList

public class ViewTaskRunnable(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val tag: Int
) : Runnable {

    override fun run() {
        when (tag) {
            0 ->  TaskQueue.enqueueCompleting(first as TaskQueue?, second as Runnable?, third as TaskFuture.Entry?)
            1 -> {
                val webView = first as WebView
                val methodName = second as String?
                val args = third as ArrayList<*>
                // Arguments are joined by toString without quoting, so method setScore with [1, 2]
                // loads javascript:setScore(1,2), and string arguments must carry their own
                // quotes.
                webView.loadUrl(
                    "javascript:" + methodName +
                            "(" + args.joinToString(",") + ")"
                )
            }
            2 -> {
                val container = first as ViewGroup
                val childView = second as View?
                val fragment  = third as b_2.a_2
                // The container ends the child's view transition before the fragment is passed on.
                container.endViewTransition(childView)
                val transitioning = fragment.h().a()
                transitioning.e(fragment)
            }
            else -> AFd1uSDK.a(first as AFd1uSDK?, second as Throwable?, third as String?)
        }
    }
}
