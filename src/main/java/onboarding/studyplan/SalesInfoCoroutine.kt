/*
 * Mirrors the onboarding sales stream into the view model's salesInfo state.
 */
package onboarding.studyplan

import app.lambdas2.SwitchFunction
import com.belriria.student.model.billing.sales.SalesPosition
import kotlinx.coroutines.flow.collectLatest

internal suspend fun StudyPlanViewModelImpl.salesInfoCoroutine() {
    processErrors(subscriptionRepository.observeSales(SalesPosition.ONBOARDING)) {
        // SwitchFunction kind 4: the sales request's errors end quietly (SalesErrorHandler).
        SwitchFunction(4)(this)
    }.collectLatest {
        salesInfo.value = it
    }
}
