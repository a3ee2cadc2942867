/*
 * Resumes ChatbotViewModelImpl's handleReachedStar after it suspends. invokeSuspend stores the
 * incoming result, sets the sign bit of flags and calls handleReachedStar again with this object
 * as its continuation. The viewModel and step fields are neither read nor written here.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.chatbot.callbacks

import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotViewModelImpl
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation state of the suspending handleReachedStar of [ChatbotViewModelImpl]. */
internal class HandleReachedStarContinuation(
    @JvmField val impl: ChatbotViewModelImpl,
    continuation: ContinuationImpl?
) : ContinuationImpl(continuation) {
    @JvmField var viewModel: ChatbotViewModelImpl? = null
    @JvmField var step: ReachedStarStep? = null
    @JvmField var lastResult: Any? = null
    @JvmField var flags: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.lastResult = result
        // The OR sets the sign bit and keeps the lower bits, so flags 1 becomes Int.MIN_VALUE + 1,
        // which is negative.
        this.flags = flags or Integer.MIN_VALUE
        // Resumes the suspend function with this continuation passed explicitly.
        @Suppress("UNCHECKED_CAST")
        val handleReachedStar = impl::handleReachedStar as (Any?, Continuation<Any?>) -> Any?
        return handleReachedStar(null, this)
    }
}
