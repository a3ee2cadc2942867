/*
 * Wraps the user StateFlow so collectors get only users with a charged alert; like any StateFlow
 * collection, it never completes on its own.
 */
package app.lambdas2

import com.belriria.student.model.user.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

class ChargedAlertUserFlow(
    private val flow: StateFlow<User?>
) : Flow<User?> {

    override suspend fun collect(collector: FlowCollector<User?>) {
        flow.collect(ChargedAlertFilter(collector))
    }
}
