/*
 * Runs one of many deferred tasks selected by kind against a single captured target, cast on each
 * call to the type that kind expects. Most kinds trigger a UI or navigation side effect and return
 * Unit. Others return a built object, such as a deep link, an item touch helper or an in-memory
 * database helper. The fallback kind enqueues a work continuation inside one database transaction
 * and schedules it only after that transaction has closed.
 */
package app.lambdas2

import androidx.navigation.NavDeepLink
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.work.impl.WorkDatabase
import app.messages.MessageBar
import app.messages.MessageQueue
import app.routes.RouteCallback
import app.routes.RouteEntry
import app.routes.RoutePattern
import shop.openShop
import app.sqlite.OpenHelper
import androidx.work.impl.Schedulers
import androidx.work.impl.WorkContinuationImpl
import androidx.work.impl.utils.EnqueueRunnable
import app.work.utils.WorkLimits
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination
import com.belriria.student.feature.billing.shop.ShopFragment
import com.belriria.student.feature.dashboard.learn.LearnFragment
import com.belriria.student.feature.dashboard.learning.exercise.drag_and_drop.DragAndDropFragment
import com.belriria.student.feature.dashboard.learning.exercise.drag_and_drop.DragAndDropTouchCallback
import com.belriria.student.feature.onboarding.onboarding_sales.OnboardingSalesFragment
import kotlin.jvm.functions.Function0

internal class TaskLambda(
    private val target: Any?,
    private val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? {
        val target = target
        return when (kind) {
            0 -> {
                (target as LearnFragment).requireActivity().openShop(ShopActivityStartDestination.Shop)
                Unit
            }
            1 -> RouteEntry.createState(target as RouteEntry)
            2 -> RoutePattern.buildRegex(target as RoutePattern)
            3 -> {
                (target as RouteCallback).invoke()
                Unit
            }
            4 -> {
                val builder = NavDeepLink.Builder()
                builder.setUriPattern(target as String)
                builder.build()
            }
            5 -> {
                val fragment = target as DragAndDropFragment
                // The helper is returned, not attached to any RecyclerView here.
                ItemTouchHelper(DragAndDropTouchCallback(fragment.viewModel))
            }
            6 -> androidx.room.c_2.a(target as androidx.room.c_2)
            7 -> {
                val action = target as MessageBar.Action
                // The bar's message leaves the queue before the next one is shown, and the dismiss
                // callback, when present, runs last.
                MessageQueue.remove(action.getMessage())
                MessageQueue.showNext()
                action.getOnDismiss()?.invoke()
                Unit
            }
            // ":memory:" is SQLite's name for a database held only in memory rather than in a
            // file.
            8 -> (target as OpenHelper.Factory).create(":memory:")
            9 -> {
                val fragment = target as OnboardingSalesFragment
                fragment.viewModel.onBuyProductClicked(fragment.requireActivity())
                Unit
            }
            10 -> {
                val fragment = target as ShopFragment
                fragment.viewModel.onBuyProductClicked(fragment.requireActivity())
                Unit
            }
            else -> {
                val continuation = target as WorkContinuationImpl
                // A cyclic continuation is rejected before the database is touched.
                if (continuation.hasCycles()) {
                    throw IllegalStateException("WorkContinuation has cycles ($continuation)")
                }
                val manager = continuation.getWorkManagerImpl()
                val db: WorkDatabase = manager.getWorkDatabase()
                db.beginTransaction()
                val enqueued = try {
                    WorkLimits.check(db, manager.configuration, continuation)
                    val result = EnqueueRunnable.addToDatabase(continuation)
                    // The transaction is marked successful only after the limit check and the
                    // insert both finish. An exception from either makes endTransaction roll back
                    // and skips scheduling.
                    db.setTransactionSuccessful()
                    result
                } finally {
                    db.endTransaction()
                }
                // Scheduling happens only when addToDatabase reported true, and only after the
                // transaction has ended.
                if (enqueued) {
                    val manager = continuation.getWorkManagerImpl()
                    Schedulers.schedule(manager.configuration, manager.getWorkDatabase(), manager.getSchedulers())
                }
                Unit
            }
        }
    }
}
