package sales

import action.ActionChannel
import base.BaseView
import com.belriria.student.feature.billing.info.InfoType
import com.belriria.student.model.billing.sales.SalesInfo
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import kotlinx.coroutines.flow.StateFlow

/** The sales page (paywall): its offer, loading, and what the user does there. */
interface SalesViewModel : BaseView {
    val actions: ActionChannel<SalesAction>
    val isRestorePurchaseAvailable: StateFlow<Boolean>
    val isLoading: StateFlow<Boolean>
    val salesInfo: StateFlow<SalesInfo?>
    val isKidsCourse: StateFlow<Boolean>

    fun setMode(mode: SalesMode)
    fun onTermsAndConditionsClicked()
    fun onPrivacyPolicyClicked()
    fun onCloseClicked()
    fun onRestorePurchaseButtonClicked()
    fun onBecomeProButtonClicked()
}

/** What the sales page asks its screen to do. */
sealed class SalesAction {
    data object Dismiss : SalesAction()
    data class OpenUrl(val url: String) : SalesAction()
    data class Info(val infoType: InfoType) : SalesAction()
    data class KidsCourse(val position: SalesPosition) : SalesAction()
    /** Becoming Pro: the trial offer or the subscription offer, as the user's sales info says. */
    sealed class Purchase : SalesAction() {
        abstract val position: SalesPosition
    }
    data class StartTrial(override val position: SalesPosition) : Purchase()
    data class Subscribe(override val position: SalesPosition) : Purchase()
}
