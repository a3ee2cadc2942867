package app.practice.expression_list

import kotlinx.coroutines.CoroutineScope

/** What each (debounced) appearance of the list runs: loading the next page of expressions. */
class ScreenAppearTask(
    private val viewModel: ExpressionListViewModelImpl,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ExpressionsLoader(viewModel).load()
    }
}
