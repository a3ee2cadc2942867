package onboarding.studyplan

import com.belriria.student.model.billing.sales.SalesPosition
import kotlinx.coroutines.flow.collectLatest

internal suspend fun StudyPlanViewModelImpl.salesInfoCoroutine() {
    processErrors(subscriptionRepository.observeSales(SalesPosition.ONBOARDING)) {
        handleError(SalesErrorHandler())
    }.collectLatest {
        salesInfo.value = it
    }
}
