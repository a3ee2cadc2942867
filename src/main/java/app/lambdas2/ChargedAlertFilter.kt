package app.lambdas2

import com.belriria.student.model.user.User
import kotlinx.coroutines.flow.FlowCollector

// Passes on only users whose payment carries a charged alert
class ChargedAlertFilter(
    private val downstream: FlowCollector<User?>
) : FlowCollector<User?> {

    override suspend fun emit(value: User?) {
        // A null user or any null link in this chain drops the emission.
        if (value?.subscriptionState?.payment?.chargedAlertInfo != null) {
            downstream.emit(value)
        }
    }
}
