package base

import action.ActionChannel
import action.ActionChannels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import crash.CrashReporter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import user.repository.UserRepository

/**
 * Base of the app's view models: the crash reporter, the user's repository, the sharing policy of their
 * state flows, and the error handling that reports an error and hands it to the view with a retry.
 */
abstract class BaseViewModel(
    protected val crashlytics: CrashReporter,
    val userRepository: UserRepository,
) : ViewModel(), BaseView {

    /** State flows stay active while collected and for a few seconds after (configuration changes). */
    protected val sharingStarted: SharingStarted = SharingStarted.WhileSubscribed(STOP_TIMEOUT_MILLIS)

    /** The same sharing policy, as the callers that ask for it call it. */
    protected fun sharingStarted(): SharingStarted = sharingStarted

    private val navigationChannel: ActionChannel<NavigationEvent> = ActionChannels.create(this)

    /** App-wide navigation the view model asks for (opening a lesson's details, ...), for the host to follow. */
    val navigationEvents: Flow<NavigationEvent> get() = navigationChannel

    protected fun navigationActions(): ActionChannel<NavigationEvent> = navigationChannel

    private val errorChannel: ActionChannel<ErrorEvent> = ActionChannels.create(this)
    override val errors: Flow<ErrorEvent> get() = errorChannel

    /** Screen-level actions for the view (see BaseAction). */
    protected val baseActions: ActionChannel<BaseAction> = ActionChannels.create(this)
    val screenActions: Flow<BaseAction> get() = baseActions

    /**
     * Catches the flow's errors. The block may call [ErrorHandling.onError] (its result says whether the
     * default handling still applies) and [ErrorHandling.onRetry], or return a function that is the retry.
     * The default handling records the error and sends it to the view.
     */
    protected fun <T> Flow<T>.handleErrors(block: ErrorHandling.() -> ((Throwable) -> Any?)? = { null }): Flow<T> =
        catch { error ->
            val handling = ErrorHandling()
            val returned = handling.block()
            val retryFunction = returned as? ErrorHandling ?: ErrorHandling(onRetry = returned?.let { { it(error) } })
            val onRetry = handling.retry ?: retryFunction.retry
            if (handling.errorHandler(error) && retryFunction.errorHandler(error)) handleError(error, onRetry)
        }

    /** The default handling: records the error and sends it to the view, with its retry. */
    protected fun handleError(error: Throwable, retry: (() -> Unit)? = null) {
        crashlytics.recordException(error)
        errorChannel.send(ErrorEvent(error, retry))
    }

    /**
     * One piece of this view model's work as its helpers and the merged callbacks (ScreenCallback1, ...) run it.
     * The merged callbacks set error handlers ([addErrorHandler], [onError]) and a [retry] that apply to the
     * blocks they [launch] in the view model's scope (an error with no handler gets the default handling, with
     * the retry). [processErrors] makes one for a failed request: [handleError] decides whether the default
     * handling still applies; [runRequest] is the retry, run with the error under the request's name.
     */
    inner class ViewModelScope internal constructor(private val error: Throwable? = null) {
        private val errorHandlers = mutableListOf<suspend (Throwable) -> Unit>()
        internal var handler: suspend (FlowCollector<Any?>, Throwable) -> Boolean = { _, _ -> true }
        internal var retry: (() -> Unit)? = null

        fun addErrorHandler(handler: suspend (Throwable) -> Unit) {
            errorHandlers += handler
        }

        fun onError(handler: suspend (Throwable) -> Unit) = addErrorHandler(handler)

        /** [name] names the work that [action] starts again. */
        fun retry(name: String, action: () -> Unit) {
            retry = action
        }

        /** [name] names the work, as the callers' analytics and logs know it. */
        fun launch(name: String, block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch {
            try {
                block()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                if (errorHandlers.isEmpty()) this@BaseViewModel.handleError(error, retry) else errorHandlers.forEach { it(error) }
            }
        }

        fun handleError(handler: suspend (FlowCollector<Any?>, Throwable) -> Boolean) {
            this.handler = handler
        }

        fun runRequest(name: String, block: suspend (Throwable) -> Unit) {
            retry = { viewModelScope.launch(CoroutineName(name)) { block(checkNotNull(error)) } }
        }
    }

    /** Runs [work], one of the merged callbacks, with a new [ViewModelScope] of this view model. */
    fun runScoped(work: (ViewModelScope) -> Any?): Any? = work(ViewModelScope())

    /** [handleErrors] for the helpers that set their handling on a [ViewModelScope]. */
    fun <T> processErrors(flow: Flow<T>, block: ViewModelScope.() -> Unit): Flow<T> = flow.catch { error ->
        val scope = ViewModelScope(error).apply(block)
        @Suppress("UNCHECKED_CAST")
        if (scope.handler(this as FlowCollector<Any?>, error)) handleError(error, scope.retry)
    }

    companion object {
        const val STOP_TIMEOUT_MILLIS = 5_000L
    }
}

/** How one flow's errors are handled: see [BaseViewModel.handleErrors]. */
class ErrorHandling(
    onError: (suspend (Throwable) -> Boolean)? = null,
    onRetry: (() -> Unit)? = null,
) : (Throwable) -> Any? {
    internal var errorHandler: suspend (Throwable) -> Boolean = onError ?: { true }
    internal var retry: (() -> Unit)? = onRetry

    fun onError(handler: suspend (Throwable) -> Boolean): ((Throwable) -> Any?)? {
        errorHandler = handler
        return null
    }

    fun onRetry(action: () -> Unit): ((Throwable) -> Any?)? {
        retry = action
        return null
    }

    override fun invoke(error: Throwable): Any? = retry?.invoke()
}
