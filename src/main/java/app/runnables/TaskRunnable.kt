/*
 * Runs one deferred call chosen by tag over three argument slots. Tags 0 to 2 forward to static
 * helpers, and any other tag runs a block and reports its result; the second constructor fixes the
 * tag at 3 for that case. Only the constructors set the slots.
 */
package app.runnables

import android.os.Bundle
import com.facebook.login.CustomTabLoginMethodHandler
import com.facebook.login.LoginClient
import futures.FutureBridge
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.functions.Function0
import mediaevents.MediaEventSource
import player.PeriodEventRelay

public class TaskRunnable : Runnable {
    var first: Any?
        private set
    var second: Any?
        private set
    var third: Any?
        private set
    var tag: Int = 0
        private set

    constructor(first: Any?, second: Any?, third: Any?,tag:Int) : super() {
        this.tag = tag
        this.first = first
        this.second = second
        this.third = third
    }

    override fun run() {
        when (tag) {
            0 ->  TaskQueue.enqueue(first as TaskQueue?, second as Runnable?, third as TaskFuture.Entry?)
            1 ->  PeriodEventRelay.relay(first as PeriodEventRelay?, second as MediaEventSource.Listener?, third as androidx.media3.exoplayer.source.k_2.b_2?)
            2 ->  CustomTabLoginMethodHandler.a(first as CustomTabLoginMethodHandler?, second as LoginClient.Request?, third as Bundle?)
            else -> {
                val cancelled = first as AtomicBoolean
                val completer = second as FutureBridge.Resolver
                val block = third as kotlin.jvm.internal.s_2
                // If the cancelled flag is already set when run starts, the block is skipped and
                // neither resolve nor reject is called.
                if (!cancelled.get()) {
                    try {
                        completer.resolve((block as Function0<*>).invoke())
                    } catch (e: Throwable) {
                        completer.reject(e)
                    }
                }
            }
        }

    }

    /**
     * Builds the block-running form: tag 3 falls into the else branch of run.
     */
    constructor(
        atomicBoolean: AtomicBoolean,
        completer: FutureBridge.Resolver,
        kFunction: Function0<*>
    ) : super() {
        this.tag = 3
        this.first = atomicBoolean
        this.second = completer
        this.third = kFunction as kotlin.jvm.internal.s_2
    }

}
