package app.payment

import com.belriria.student.model.billing.Product
import kotlinx.coroutines.flow.StateFlow

/** The discount offer's panel: the offered product and its continue button (ProductDiscountBinding). */
interface PaymentViewModel {
    fun getProduct(): StateFlow<Product?>
    fun onContinueButtonClicked()
}
