package auth

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The work "startNeptunTokenVerification" (LinkClickHandler kind 1): [viewModel] checks the Neptun link's
 * token ([authToken], the handler's string) and signs the student in.
 */
class NeptunTokenVerification(
    private val viewModel: NeptunAuthViewModel,
    private val authToken: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.verifyNeptunToken(authToken)
    }
}
