package dashboard.prodetails

import base.BaseView
import com.belriria.student.feature.billing.info.InfoType
import com.belriria.student.model.user.Payment
import com.belriria.student.model.user.User
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel

/** The Pro details screen: the user's subscription, managing it in its store, restoring purchases. */
interface ProDetailsContract : BaseView, MviViewModel<ProDetailsAction> {
    val isRestorePurchaseAvailable: StateFlow<Boolean>
    val isLoading: StateFlow<Boolean>
    val user: StateFlow<User?>

    fun onManagePurchaseButtonClicked()
    fun onRestorePurchaseButtonClicked()
    fun onCloseClicked()
    fun onBackClicked()
}

sealed class ProDetailsAction {
    data class ShowInfo(val infoType: InfoType) : ProDetailsAction()
    /** Opens the store's page of the subscription [storeId]. */
    data class OpenStore(val storeId: String) : ProDetailsAction()
    data object Close : ProDetailsAction()
    data object Back : ProDetailsAction()
}

/** The store product of a subscription bought in the app's store: its store id is the payment's product id. */
data class PaymentProduct(val storeId: String?)

val Payment.product: PaymentProduct? get() = productId.takeIf { it.isNotEmpty() }?.let { PaymentProduct(it) }
