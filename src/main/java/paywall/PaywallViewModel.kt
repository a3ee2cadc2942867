package paywall

import com.belriria.student.model.billing.Product
import kotlinx.coroutines.flow.StateFlow

/** The paywall's price panel: the selected product and its close button (PaywallPriceBinding). */
interface PaywallViewModel {
    val selectedProductValue: StateFlow<Product?>
    fun onCloseClicked()
}
